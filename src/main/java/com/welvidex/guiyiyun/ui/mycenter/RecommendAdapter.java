/*
 * Backs the recommendation list: each row shows a two-digit ordinal, a date and a non-scrolling
 * nested list of its drugs built with SimpleAdapter. The adapter registers itself as the outer
 * list's item-click listener and also sets listeners on every nested list; both open
 * RecommendDetailActivity with the row's busiId under "consultRecordId". The editable flag
 * switches each row between its "more" label and a delete icon, and the icon calls back into
 * RecommendActivity.checkDelete. Rows are changed only through appendList and clear.
 */
package com.welvidex.guiyiyun.ui.mycenter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.welvidex.appclient.app.RecommendAbstract2;
import com.welvidex.appclient.app.RecommendDrug;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

    /**
     * Typed as RecommendActivity, not a plain Context, because the delete icon calls checkDelete
     * on it.
     */
    private RecommendActivity mcontext;
    private LayoutInflater mInflater;
    private ListView mlistView;
    private List<RecommendAbstract2> mlist;
    private boolean editable = false;

    public RecommendAdapter(RecommendActivity context, ListView listView) {
        mInflater = LayoutInflater.from(context);
        mcontext = context;
        mlist = new ArrayList<RecommendAbstract2>();
        mlistView = listView;
        // Wiring the outer list's clicks here means the activity only sets the long-click
        // listener.
        mlistView.setOnItemClickListener(this);
    }

    public void appendList(List<RecommendAbstract2> list) {
        mlist.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        mlist.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mlist == null ? 0 : mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions; rows are identified by busiId only in the click handlers.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The delete listener reads mlist at click time using this index, so it takes whatever row
        // is at that position when clicked.
        final int i = position;
        View v;
        ViewHolder holder;
        if (convertView == null) {
            v = mInflater.inflate(R.layout.mycenter_recommend_list_item, null);
            holder = new ViewHolder();
            v.setTag(holder);
            holder.txtItemNum = (TextView) v.findViewById(R.id.txtItemNum);
            holder.txtConsultTime = (TextView) v.findViewById(R.id.txtConsultTime);
            holder.more = (TextView) v.findViewById(R.id.more);
            holder.delete = (ImageView) v.findViewById(R.id.delete);
            holder.drugListView = (NoScrollListView) v.findViewById(R.id.drugListView);

        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }
        // Both visibilities are set on every bind because recycled views keep earlier state;
        // setEditable's notify rebinds all rows.
        holder.more.setVisibility(editable ? View.GONE : View.VISIBLE);
        holder.delete.setVisibility(editable ? View.VISIBLE : View.GONE);
        holder.txtConsultTime.setText(mlist.get(position).getDate());
        // Numbers rows from 1 with zero padding, e.g. position 0 gives "01" and position 11 gives
        // "12".
        holder.txtItemNum.setText(String.format("%02d", position + 1));
        // The nested drug list receives the touches over its area, so it needs its own long-press
        // handler to enter edit mode, mirroring the activity's.
        holder.drugListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if(isEditable()){
                    return false;
                }
                setEditable(true);
                return true;
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mcontext.checkDelete(mlist.get(i).getBusiId());
            }
        });

        // A new SimpleAdapter is built on every bind, since a recycled view may hold another row's
        // drugs.
        bindDrugList(holder.drugListView,position);
        return v;

    }

    private class ViewHolder {
        TextView txtItemNum;
        TextView txtConsultTime;
        TextView more;
        ImageView delete;
        NoScrollListView drugListView;

    }

    /**
     * Each drug becomes a map whose four keys are bound to the four view ids in order; the count
     * is prefixed, e.g. 3 becomes "x3".
     */
    private void bindDrugList(NoScrollListView listView,int position) {
        final long busiId = mlist.get(position).getBusiId();
        List<RecommendDrug> drugs = mlist.get(position).getRecommendDrugs();
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < drugs.size(); i++) {
            final String goodsName = drugs.get(i).getCnName();
            final int count = drugs.get(i).getCount();
            final String company = drugs.get(i).getCompanyName();
            final String specification = drugs.get(i).getSpecification();
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("drugName", goodsName);
            item.put("drugCount", "x" + count);
            item.put("drugSpecification", specification);
            item.put("drugCompany", company);
            items.add(item);
        }

        SimpleAdapter simpleAdapter = new SimpleAdapter(mcontext,
                items, R.layout.mycenter_recommend_drugs_list_item,
                new String[]{"drugName", "drugSpecification", "drugCompany", "drugCount"},
                new int[]{R.id.drug, R.id.form, R.id.company, R.id.num});

        listView.setAdapter(simpleAdapter);
        // Tapping a drug line opens the same detail screen as tapping the row, and is likewise
        // ignored in edit mode.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(!isEditable()){
                    Intent intent = new Intent();
                    intent.setClass(mcontext, RecommendDetailActivity.class);
                    intent.putExtra("consultRecordId", busiId);
                    mcontext.startActivity(intent);
                }
            }
        });
    }

    public boolean isEditable(){
        return editable;
    }

    public void setEditable(boolean b){
        // Rebinding happens only on a real change, so repeated calls with the same value do not
        // redraw the list.
        if(editable != b ){
            editable = b;
            notifyDataSetChanged();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(isEditable()){
            return;
        }
        Intent intent = new Intent();
        intent.setClass(mcontext, RecommendDetailActivity.class);
        intent.putExtra("consultRecordId", mlist.get(position).getBusiId());
        mcontext.startActivity(intent);
    }
}
