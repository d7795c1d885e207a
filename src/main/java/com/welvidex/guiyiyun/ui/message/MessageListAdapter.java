/*
 * Keeps its own copy of the messages and binds each to a row with its picture, title, content and
 * time. Callers replace the whole list with replaceData or drop one message by ID with
 * removeDataById, and both refresh the view. Pictures are fetched through Volley using the app's
 * request queue.
 */
package com.welvidex.guiyiyun.ui.message;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welvidex.appclient.AppClient;
import com.welvidex.appclient.message.AppMessege;
import com.welvidex.guiyiyun.GopharApplication;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.common.BitmapCacheUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表：每条消息的图片、标题、内容和时间，条目ID为消息ID
 */
public class MessageListAdapter extends BaseAdapter {

    private Context context;
    private AppClient appClient;
    private ImageLoader imageLoader;
    private List<AppMessege> list = new ArrayList<AppMessege>();

    public MessageListAdapter(Context context, AppClient appClient) {
        this.context = context;
        this.appClient = appClient;
        // One loader per adapter, built on the application's shared request queue with a
        // BitmapCacheUtil cache.
        this.imageLoader = new ImageLoader(((GopharApplication) context.getApplicationContext()).getRequestQueue(), new BitmapCacheUtil());
    }

    public void replaceData(List<AppMessege> data) {
        list.clear();
        // A null list leaves the adapter empty instead of failing.
        if (data != null) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void removeDataById(long msgId) {
        // Removes only the first message with that ID; the view still refreshes when none matches.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getMsgId() == msgId) {
                list.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The message ID, not the position, so item-click callbacks receive the message ID.
        return list.get(position).getMsgId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_message_list_item, parent, false);
        }
        AppMessege msg = list.get(position);
        NetworkImageView img = (NetworkImageView) convertView.findViewById(R.id.img_type);
        // Set on every bind because rows are recycled.
        img.setDefaultImageResId(R.drawable.ic_default_msg_group);
        img.setErrorImageResId(R.drawable.ic_default_msg_group);
        // An empty picture path passes a null URL, so the default image shows and a recycled row
        // drops its previous picture; otherwise the app client makes the path absolute.
        img.setImageUrl(TextUtils.isEmpty(msg.getPic()) ? null : appClient.getHttpAbsoluteUrl(msg.getPic()), imageLoader);
        ((TextView) convertView.findViewById(R.id.txt_title)).setText(msg.getTitle());
        ((TextView) convertView.findViewById(R.id.txt_content)).setText(msg.getContent());
        ((TextView) convertView.findViewById(R.id.txt_time)).setText(msg.getDate());
        return convertView;
    }
}
