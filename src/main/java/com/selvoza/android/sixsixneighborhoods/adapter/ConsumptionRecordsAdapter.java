/*
 * Binds a list of consumption records to list rows, each showing the product name, the update
 * time, a status label and the points debited. setList supplies the context, inflater and data
 * together, and must be called before the adapter is attached to a list, because getCount and
 * getView read those fields. getView reuses recycled rows and finds each text view through the
 * ExAndroid view-holder helper.
 */
package com.selvoza.android.sixsixneighborhoods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExAndroid;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetConsumeRecord;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;

import java.util.List;

public class ConsumptionRecordsAdapter extends BaseAdapter {
    private List<NetConsumeRecord> list;
    private Context context;
    private LayoutInflater mInflater;

    /**
     * The list is kept by reference, so later changes to it appear only after
     * notifyDataSetChanged.
     */
    public void setList(Context context, List<NetConsumeRecord> list) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Throws if setList was never called or was given null, because the list is read directly.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.item_retrieved_record, null);
        }
        NetConsumeRecord record = list.get(position);
        TextView retrieved_record_desc = (TextView) ExAndroid.getInstance(context).getViewHolder(convertView, R.id.retrieved_record_desc);
        TextView retrieved_record_date = (TextView) ExAndroid.getInstance(context).getViewHolder(convertView, R.id.retrieved_record_date);
        TextView retrieved_record_price = (TextView) ExAndroid.getInstance(context).getViewHolder(convertView, R.id.retrieved_record_price);
        TextView retrieved_record_flag = (TextView) ExAndroid.getInstance(context).getViewHolder(convertView, R.id.retrieved_record_flag);
        TextView retrieved_record_exchange = (TextView) ExAndroid.getInstance(context).getViewHolder(convertView, R.id.retrieved_record_exchange);
        // Both labels are made visible on every bind, so a recycled row never keeps a hidden
        // state.
        retrieved_record_flag.setVisibility(View.VISIBLE);
        retrieved_record_exchange.setVisibility(View.VISIBLE);
        // A null record leaves the recycled row's previous texts in place.
        if (record != null) {
                // Status 1 means success, -1 means failure, and any other value goes to the
                // in-progress branch. For example, a price of 50 and an exchange count of 2 give
                // 100 after a minus sign, while a failed record always shows minus zero.
                if (record.status == 1) {
                    retrieved_record_flag.setText(context.getResources().getString(R.string.my_integral_success));
                    retrieved_record_price.setText("-" + record.productPrice * record.exchangeNum);
                    retrieved_record_flag.setTextColor(context.getResources().getColor(R.color.ss_666666));
                } else if(record.status == -1){
                    retrieved_record_flag.setText(context.getResources().getString(R.string.my_integral_failure));
                    retrieved_record_flag.setTextColor(context.getResources().getColor(R.color.ss_666666));
                    retrieved_record_price.setText("-" + 0);
                }
                else{
                    retrieved_record_price.setText("-" + record.productPrice * record.exchangeNum);
                    retrieved_record_flag.setText(context.getResources().getString(R.string.my_integral_ing));
                    retrieved_record_flag.setTextColor(context.getResources().getColor(R.color.vpi__background_holo_dark));

                }
                // The price colour, name and date are set after the branch, so they apply to every
                // status.
                retrieved_record_price.setTextColor(context.getResources().getColor(R.color.ss_333333));
                retrieved_record_desc.setText(record.productName);
                // updateTime is passed to SSExtUtil's friendly-time formatter as a UTC value.
                retrieved_record_date.setText(SSExtUtil.getInstance().getFriendlyTimeByUTC(record.updateTime));
        }
        return convertView;
    }

}
