/*
 * Binds a list of NetSubTask entries into rows, one row per entry. Each row shows the entry's
 * title and description, a completion marker, and an icon chosen from the entry's action string.
 * The adapter keeps the list reference passed to the constructor and reads it directly, so
 * getCount and getItem always reflect that list's current contents.
 */
package com.selvoza.android.sixsixneighborhoods.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExAndroid;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetSubTask;

import java.util.ArrayList;

public class NoviceTaskAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Caller's list, used as-is. A null list makes getCount throw the first time the list view
     * asks for a count.
     */
    private ArrayList<NetSubTask> mNoviceDetails;

    public NoviceTaskAdapter(Context context, ArrayList<NetSubTask> noviceDetails) {
        this.mContext = context;
        this.mNoviceDetails = noviceDetails;
    }

    @Override
    public int getCount() {
        return mNoviceDetails.size();
    }

    @Override
    public NetSubTask getItem(int position) {
        return mNoviceDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever entries are inserted or removed
        // before a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list view has no recycled row to hand back. Otherwise
        // the old row is rebound with this position's data.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_novice_task, null);
        }

        // The four child views are looked up by id in the row on every bind, whether the row is
        // new or recycled.
        TextView tv_task_item_title = ExAndroid.getInstance(null).<TextView>getViewHolder(convertView, R.id.tv_task_item_title);
        TextView tv_task_item_subtitle = ExAndroid.getInstance(null).<TextView>getViewHolder(convertView, R.id.tv_task_item_subtitle);
        ImageView iv_task_item_icon = ExAndroid.getInstance(null).<ImageView>getViewHolder(convertView, R.id.iv_task_item_icon);
        TextView mTvCompletion = ExAndroid.getInstance(null).<TextView>getViewHolder(convertView, R.id.tv_task_completion);

        NetSubTask item = getItem(position);
        tv_task_item_title.setText(item.title);
        tv_task_item_subtitle.setText(item.desc);
        // Both branches set visibility so that a recycled row never carries over the previous
        // entry's completion state.
        if (item.status) {
            mTvCompletion.setVisibility(View.VISIBLE);
        } else {
            mTvCompletion.setVisibility(View.GONE);
        }
        // The icon is set only for these five actions. For any other action the row shows no
        // icon, so a recycled view does not keep the last row's icon.
        iv_task_item_icon.setImageDrawable(null);
        // The literal is the receiver of each equals call, so a null action matches none of the
        // five checks and leaves the icon cleared.
        if ("praise".equals(item.action)) {
            iv_task_item_icon.setImageResource(R.drawable.icon_task_praise);
        }
        if ("comment".equals(item.action)) {
            iv_task_item_icon.setImageResource(R.drawable.icon_task_comment);
        }
        if ("release".equals(item.action)) {
            iv_task_item_icon.setImageResource(R.drawable.icon_task_release);
        }
        if ("share".equals(item.action)) {
            iv_task_item_icon.setImageResource(R.drawable.icon_task_share);
        }
        if ("invitation".equals(item.action)) {
            iv_task_item_icon.setImageResource(R.drawable.icon_task_invitation);
        }
        return convertView;
    }

}
