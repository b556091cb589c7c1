/*
 * Binds NetMyCoupon records to coupon rows and reuses inflated rows through a ViewHolder stored as
 * the row's tag. setList must be called before the list asks for a count or a row, because the
 * context and the list are only set there. A status of 0 shows the unused backgrounds with the
 * arrow visible. Any other status shows the used backgrounds with the arrow hidden, labelled
 * consumed for 1 and timed out otherwise.
 */
package com.selvoza.android.sixsixneighborhoods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetMyCoupon;

import java.util.List;

public class CouponListAdapter extends BaseAdapter
{
    Context context;
    private List<NetMyCoupon> list;

    /**
     * Only stores the references and does not call notifyDataSetChanged, so the caller must
     * refresh the list after a change.
     */
    public void setList(Context context, List<NetMyCoupon> list)
    {
        this.context = context;
        this.list = list;
    }


    public int getCount()
    {
        // list is null until setList runs.
        return this.list.size();
    }

    public Object getItem(int position)
    {
        return this.list.get(position);
    }

    public long getItemId(int position)
    {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder = null;
        if (convertView == null)
        {
            // Inflating with a null parent drops the root layout parameters from the item layout.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_my_coupon, null);
            viewHolder = new ViewHolder();
            viewHolder.number = ((TextView)convertView.findViewById(R.id.coupon_number));
            viewHolder.status = ((TextView)convertView.findViewById(R.id.coupon_status));
            viewHolder.value = ((TextView)convertView.findViewById(R.id.coupon_value));
            viewHolder.reason = ((TextView)convertView.findViewById(R.id.coupon_reason));
            viewHolder.liveTime = ((TextView)convertView.findViewById(R.id.coupon_live_time));
            viewHolder.arrow = ((ImageView)convertView.findViewById(R.id.coupon_right_arrow));
            viewHolder.leftView = convertView.findViewById(R.id.layout_left_coupon);
            viewHolder.rightView = convertView.findViewById(R.id.layout_right_coupon);
            // The holder saves the eight findViewById lookups each time a row is recycled.
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        NetMyCoupon netMyCoupon = this.list.get(position);
        // A null entry skips every setter, so a recycled row keeps showing the previous coupon's
        // content.
        if (netMyCoupon != null)
        {
            if (netMyCoupon.status == 0)
            {
                viewHolder.leftView.setBackgroundResource(R.drawable.my_coupon_left_unused);
                viewHolder.rightView.setBackgroundResource(R.drawable.my_coupon_right_unused);
                viewHolder.status.setText(R.string.my_coupon_unconsumed);
                // 0 is View.VISIBLE; 4 is View.INVISIBLE, which hides the arrow but keeps its
                // space so the layout does not shift.
                viewHolder.arrow.setVisibility(0);
            }
            else
            {
                viewHolder.leftView.setBackgroundResource(R.drawable.my_coupon_left_used);
                viewHolder.rightView.setBackgroundResource(R.drawable.my_coupon_right_used);
                viewHolder.arrow.setVisibility(4);
                if (netMyCoupon.status == 1)
                    viewHolder.status.setText(R.string.my_coupon_consumed);
                else
                    //已过期
                    viewHolder.status.setText(R.string.my_coupon_time_out);
            }
            viewHolder.value.setText(netMyCoupon.voucherValue);
            viewHolder.number.setText(netMyCoupon.cardNo);
            // The string resources are format strings: the reason takes voucherSource, and the
            // live time takes startTime and then endTime.
            viewHolder.reason.setText(this.context.getResources().getString(R.string.my_coupon_reason, new Object[] { netMyCoupon.voucherSource }));
            viewHolder.liveTime.setText(this.context.getResources().getString(R.string.my_coupon_live_time, new Object[] { netMyCoupon.startTime, netMyCoupon.endTime }));

        }
        return convertView;

    }

    /**
     * Holds the child views of one inflated row so they can be rebound without searching the row
     * again.
     */
    private class ViewHolder
    {
        public ImageView arrow;
        public View leftView;
        public TextView liveTime;
        public TextView number;
        public TextView reason;
        public View rightView;
        public TextView status;
        public TextView value;
    }
}
