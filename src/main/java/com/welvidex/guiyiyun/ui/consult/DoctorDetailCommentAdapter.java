/*
 * Backs the comment list with an in-memory list that grows page by page: spendList appends a page
 * and clearData empties it, each followed by a redraw. getMoreDataId gives a comment's id so the
 * caller can ask for the next page after it, and getView fills recycled rows through a ViewHolder.
 */
package com.welvidex.guiyiyun.ui.consult;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvidex.appclient.app.DoctorComment;
import com.welvidex.guiyiyun.R;

import java.util.ArrayList;
import java.util.List;

public class DoctorDetailCommentAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<DoctorComment> list;
    private Context context;

    public DoctorDetailCommentAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        list = new ArrayList<DoctorComment>();
        this.context = context;
    }

    /**
     * Appends and never replaces; the activity clears first when a fresh first page arrives.
     */
    public void spendList(List<DoctorComment> l) {
        list.addAll(l);
        notifyDataSetChanged();
    }

    public void clearData() {
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the id of the comment at adapter index i, without the list header offset; i must be
     * in range.
     */
    public long getMoreDataId(int i) {
        return list.get(i).getId();
    }

    @Override
    public int getCount() {
        return (list == null) ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id; the comments' own ids are not used here.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Views and their holder are built only for a new row; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            v = inflater.inflate(R.layout.doctor_comment_list_item, null);
            ViewHolder holder = new ViewHolder();
            holder.txtTime = (TextView) v.findViewById(R.id.txtTime);
            holder.txtSymptom = (TextView) v.findViewById(R.id.txtSymptom);
            holder.txtComment = (TextView) v.findViewById(R.id.txtComment);
            holder.txtUser = (TextView) v.findViewById(R.id.txtUser);
            holder.txtScore = (TextView) v.findViewById(R.id.txtScore);
            v.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) v.getTag();
        holder.txtTime.setText(list.get(position).getDate());
        // Each field is set in both branches because recycled rows keep the visibility and colour
        // of the comment they last showed; an empty symptom hides its line.
        if (list.get(position).getSymptom().equals("")) {
            holder.txtSymptom.setVisibility(View.GONE);
        } else {
            holder.txtSymptom.setVisibility(View.VISIBLE);
            holder.txtSymptom.setText("症状：" + list.get(position).getSymptom());
        }
        holder.txtComment.setText(list.get(position).getContent());
        // An empty user name shows an anonymous label in gray_04, while a named user is shown in
        // gray_05.
        if (list.get(position).getUserName().equals("")) {
            holder.txtUser.setText("匿名");
            holder.txtUser.setTextColor(context.getResources().getColor(R.color.gray_04));
        } else {
            holder.txtUser.setText(list.get(position).getUserName());
            holder.txtUser.setTextColor(context.getResources().getColor(R.color.gray_05));
        }
        holder.txtScore.setText(list.get(position).getGrade() + "分");
        return v;
    }

    private class ViewHolder {
        TextView txtTime;
        TextView txtSymptom;
        TextView txtComment;
        TextView txtUser;
        TextView txtScore;
    }
}
