/*
 * Backs the consult history list with an in-memory list of records that the activity fills through
 * appendList and clearData. Rows show the pharmacist's name, title, start time, consult length and
 * an avatar loaded by a Volley ImageLoader on the application's request queue. In edit mode each
 * row shows a checkbox instead of the more marker, and clicks toggle entries in checkedIds, which
 * stores list positions. Outside edit mode a click opens ConsultDetailActivity for that record
 * through the activity's startActivityForResult with request code 1013.
 */
package com.welvidex.guiyiyun.ui.mycenter;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welvidex.appclient.AppClient;
import com.welvidex.appclient.app.ConsultRecordAbstract2;
import com.welvidex.guiyiyun.GopharApplication;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.common.BitmapCacheUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConsultHistoryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private ImageLoader imageLoader;
    private LayoutInflater mInflater;
    private List<ConsultRecordAbstract2> mList;
    private ConsultHistoryActivity mcontext;
    private ListView listView;
    /**
     * Positions of checked rows, since getItemId returns the position; cleared whenever edit mode
     * changes.
     */
    private Set<Long> checkedIds;
    private boolean editable = false;
    private AppClient mAppClient;

    public ConsultHistoryAdapter(ConsultHistoryActivity context, ListView listView, AppClient appClient) {
        this.listView = listView;
        checkedIds = new HashSet<Long>();
        // The adapter handles item clicks itself, so the list passed in must be the one this
        // adapter is set on.
        this.listView.setOnItemClickListener(this);
        mInflater = LayoutInflater.from(context);
        mList = new ArrayList<ConsultRecordAbstract2>();
        mcontext = context;
        mAppClient = appClient;
        // Requires the application object to be a GopharApplication; its shared queue serves the
        // avatar requests.
        RequestQueue requestQueue = ((GopharApplication) mcontext.getApplicationContext()).getRequestQueue();
        imageLoader = new ImageLoader(requestQueue, new BitmapCacheUtil());
    }

    private AppClient getAppClient() {
        return mAppClient;
    }

    public Set<Long> getCheckedIds() {
        return checkedIds;
    }

    public void appendList(List<ConsultRecordAbstract2> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Does not notify the list; the activity appends right afterwards, and appendList notifies.
     */
    public void clearData() {
        mList.clear();
    }

    /**
     * Checks every position from 0 to getCount()-1; like cancleChose it does nothing outside edit
     * mode.
     */
    public void choseAll() {
        if (editable) {
            checkedIds.clear();
            for (int i = 0; i < getCount(); i++) {
                checkedIds.add(getItemId(i));
            }
            notifyDataSetChanged();
        }
    }

    public void cancleChose() {
        if (editable) {
            checkedIds.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so checkedIds and the id passed to onItemClick are positions,
        // not record ids.
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused; bindView resets every field, including checkbox state and visibility,
        // so a recycled row shows no stale values.
        if (convertView == null) {
            convertView = newView(position);
        }
        bindView(convertView, position);
        return convertView;
    }

    private View newView(int position) {
        View convertView = mInflater.inflate(R.layout.consult_history_adapter_items, null);
        Holder holder = new Holder();
        convertView.setTag(holder);
        holder.checkSelect = (CheckBox) convertView.findViewById(R.id.checkSelect);
        holder.txtPharName = (TextView) convertView.findViewById(R.id.txtPharName);
        holder.txtPharType = (TextView) convertView.findViewById(R.id.txtPharType);
        holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
        holder.more = (TextView) convertView.findViewById(R.id.more);
        holder.imgDoctor = (NetworkImageView) convertView.findViewById(R.id.img_doctor);
        holder.txtItemNum = (TextView) convertView.findViewById(R.id.txtItemNum);
        holder.txtTimeLong = (TextView) convertView.findViewById(R.id.txtTimeLong);
        return convertView;
    }

    /**
     * Formats a duration in milliseconds as minutes and seconds, e.g. 125000 gives minute 2 and
     * second 5, so "02分05秒"; minutes above 99 print with more digits.
     */
    public String getTimeString(int time) {
        int minute = time / 1000 / 60;
        int second = time / 1000 % 60;
        String format = "%02d分%02d秒";
        return String.format(format, minute, second);

    }

    private void bindView(View convertView, int position) {
        Holder holder = (Holder) convertView.getTag();
        // Row number is one-based and zero-padded, so position 0 shows 01.
        holder.txtItemNum.setText(String.format("%02d", position + 1));
        holder.txtPharName.setText(mList.get(position).getPharmacistName());
        holder.txtPharType.setText(mList.get(position).getJobTitle());
        holder.txtTime.setText(mList.get(position).getStartTime());
        holder.txtTimeLong.setText(getTimeString(mList.get(position).getConsultTime()));
        holder.more.setVisibility(editable ? View.GONE : View.VISIBLE);
        holder.checkSelect.setVisibility(!editable ? View.GONE : View.VISIBLE);
        holder.checkSelect.setChecked(checkedIds.contains(getItemId(position)));
        holder.imgDoctor.setDefaultImageResId(R.drawable.default_img_phar);
        holder.imgDoctor.setErrorImageResId(R.drawable.default_img_phar);
        String path = mList.get(position).getAvatarUrl();
        String imgUrl = getAppClient().getImageHttpAbsoluteUrl(path, 1);
        Log.e("imgUrl", imgUrl);
        holder.imgDoctor.setImageUrl(imgUrl, imageLoader);


    }

    public long getConsultRecordId(int position) {
        return mList.get(position).getId();
    }

    public void setEditable(boolean editable) {
        // Switching mode clears the selection and redraws; setting the current mode again keeps
        // the selection.
        if (this.editable != editable) {
            this.editable = editable;
            checkedIds.clear();
            notifyDataSetChanged();
        }
    }

    public boolean isEditable() {
        return editable;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Holder holder = (Holder) view.getTag();
        if (editable) {
            // Toggles the clicked position and updates only this row's checkbox, without a full
            // redraw.
            if (checkedIds.contains(id)) {
                checkedIds.remove(id);
            } else {
                checkedIds.add(id);
            }
            holder.checkSelect = (CheckBox) view.findViewById(R.id.checkSelect);
            holder.checkSelect.setChecked(checkedIds.contains(id));
        } else {
            // Outside edit mode the record id goes to ConsultDetailActivity; request code 1013
            // makes the activity refresh when that screen returns OK.
            long consultRecordId = mList.get(position).getId();
            Intent intent = new Intent();
            intent.setClass(mcontext, ConsultDetailActivity.class);
            intent.putExtra("consultRecordId", consultRecordId);
            mcontext.startActivityForResult(intent, 1013);
        }
    }

    /**
     * Caches each row's child views in the row's tag so bindView skips findViewById.
     */
    private class Holder {
        public CheckBox checkSelect;
        public TextView txtPharName, txtPharType, txtTime, more;
        public NetworkImageView imgDoctor;
        public TextView txtItemNum;
        public TextView txtTimeLong;
    }
}
