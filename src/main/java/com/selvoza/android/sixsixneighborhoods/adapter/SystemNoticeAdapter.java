/*
 * Shows system notices, each row with the message text, a friendly form of its UTC creation time
 * and an unread marker. Row views are reused through a ViewHolder stored as the view's tag, so the
 * three child views are looked up only once for each inflated row.
 */
package com.selvoza.android.sixsixneighborhoods.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetSystemNotice;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;

import java.util.ArrayList;

public class SystemNoticeAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * The caller's list, not a copy; changes to it appear after notifyDataSetChanged.
     */
    private ArrayList<NetSystemNotice> mNoticeList;

    public SystemNoticeAdapter(Context context, ArrayList<NetSystemNotice> messageList) {
        mContext = context;
        mNoticeList = messageList;
    }

    @Override
    public int getCount() {
        return mNoticeList.size();
    }

    @Override
    public Object getItem(int position) {
        return mNoticeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_system_notice, null);
            holder = new ViewHolder();

            holder.text_title = (TextView) convertView.findViewById(R.id.an_tv_message_title);
            holder.text_time = (TextView) convertView.findViewById(R.id.an_tv_time);
            holder.unread_msg = (ImageView) convertView.findViewById(R.id.an_iv_unread_icon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NetSystemNotice message = mNoticeList.get(position);

        holder.text_title.setText(message.message);

        holder.text_time.setText(SSExtUtil.getInstance().getFriendlyTimeByUTC(message.dateCreated));

        // Both branches are needed because a recycled row may still show the previous notice's
        // marker state; INVISIBLE keeps the marker's space so the row layout does not shift.
        if (message.readFlag) {
            holder.unread_msg.setVisibility(View.INVISIBLE);
        } else {
            holder.unread_msg.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Caches a row's child views; it is stored in the row's tag when the row is inflated and read
     * back for reused rows.
     */
    private class ViewHolder {
        TextView text_title;
        TextView text_time;
        ImageView unread_msg;
    }

}
