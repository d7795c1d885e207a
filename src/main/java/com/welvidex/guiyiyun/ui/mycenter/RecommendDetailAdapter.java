/*
 * Supplies the rows of a list of recommended drugs. Callers append RecommendDrug records, and each
 * row shows the drug's picture, Chinese name, specification, company and count. Pictures load
 * through a Volley ImageLoader built on the application's shared request queue. The AppClient
 * given at construction turns each stored picture path into an absolute address.
 */
package com.welvidex.guiyiyun.ui.mycenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.welvidex.appclient.AppClient;
import com.welvidex.appclient.app.RecommendDrug;
import com.welvidex.guiyiyun.GopharApplication;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.common.BitmapCacheUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows only ever grow, because appendList is the only code here that changes the backing list.
 */
public class RecommendDetailAdapter extends BaseAdapter {

    private Context mcontext;
    private List<RecommendDrug> mList;
    private LayoutInflater mInflater;
    private ImageLoader imageLoader;
    private AppClient appClient;

    public RecommendDetailAdapter(Context context, AppClient mclient) {
        this.mcontext = context;
        this.mInflater = LayoutInflater.from(context);
        this.appClient = mclient;
        mList = new ArrayList<RecommendDrug>();
        // Shares one Volley request queue across adapter instances; the image loader's bitmap
        // cache sits on top of it.
        RequestQueue mqueue = ((GopharApplication) mcontext.getApplicationContext()).getRequestQueue();
        //缓存图片
        imageLoader = new ImageLoader(mqueue, new BitmapCacheUtil());
    }

    public AppClient getAppClient() {
        return appClient;
    }

    /**
     * Keeps the existing items and adds the new ones after them, including duplicates, then
     * redraws the list. A null argument makes ArrayList.addAll throw.
     */
    public void appendList(List<RecommendDrug> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when there is no recycled view. A recycled row keeps its old
        // contents, so every field below is set again on each call.
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.mycenter_recommend_detail_drugs_list_item, null);

        NetworkImageView icon = (NetworkImageView) convertView.findViewById(R.id.icon);
        TextView drug = (TextView) convertView.findViewById(R.id.drug);
        TextView form = (TextView) convertView.findViewById(R.id.form);
        TextView company = (TextView) convertView.findViewById(R.id.company);
        TextView num = (TextView) convertView.findViewById(R.id.num);

        // Both placeholders are set before the URL, so the default picture shows while an image
        // loads and also after a failed request.
        icon.setErrorImageResId(R.drawable.default_pic_thum);
        icon.setDefaultImageResId(R.drawable.default_pic_thum);
        String url = mList.get(position).getPictureUrl();
        // An empty URL clears the image URL, so a recycled row shows the default picture.
        if (!TextUtils.isEmpty(url))
            icon.setImageUrl(getAppClient().getImageHttpAbsoluteUrl(url, 1), imageLoader);
        else
            icon.setImageUrl(null, imageLoader);
        drug.setText(mList.get(position).getCnName());
        // Wraps the specification in parentheses, so a value of 10mg*20 displays as (10mg*20).
        form.setText("(" + mList.get(position).getSpecification() + ")");
        company.setText(mList.get(position).getCompanyName());
        // Prefixes the count with x, so a count of 3 displays as x3.
        num.setText(String.valueOf("x" + mList.get(position).getCount()));

        return convertView;
    }
}
