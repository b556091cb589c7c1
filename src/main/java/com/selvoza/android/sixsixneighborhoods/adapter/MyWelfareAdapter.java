/*
 * Binds a list of retailer entries to list rows that show the name, the address and an icon, and
 * lets the user phone a retailer from a button in the row. setList supplies the Context and the
 * data, and it must run before the adapter is attached, because getCount and getView read the list
 * directly. getView reuses recycled rows and fills each one from the entry at its position. It
 * also wires the button to an SSGenerateDialog confirm dialog, whose right-hand choice places the
 * call.
 */
package com.selvoza.android.sixsixneighborhoods.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExAndroid;
import com.torsano.lib.core.utils.ExIs;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.callback.SSDialogCallback;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetRetailerList;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSGenerateDialog;

import java.util.List;

/**
 * 我的福利内容适配器
 */
public class MyWelfareAdapter extends BaseAdapter {
    /**
     * Used both to inflate rows and, cast to Activity, to show the dialog and the toast, so the
     * call button only works when this is an Activity.
     */
    Context context;

    private List<NetRetailerList> list;

    public void setList(Context context,
            List<NetRetailerList> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Follows the list's current size, so an owner who changes the list must call
        // notifyDataSetChanged for rows to update.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled row is offered. Passing a null parent means the
            // layout params on the item layout's root are not applied.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_my_welfare, null);
        }
        NetRetailerList item = list.get(position);
        TextView tv_my_welfare = ExAndroid.getInstance(context).getViewHolder(
                convertView, R.id.tv_my_welfare);
        TextView tv_desc_my_welfare = ExAndroid.getInstance(context)
                .getViewHolder(convertView, R.id.tv_desc_my_welfare);
        ImageView btn_my_welfare = ExAndroid.getInstance(context).getViewHolder(
                convertView, R.id.btn_my_welfare);
        ImageView iv_my_welfare = ExAndroid.getInstance(context).getViewHolder(
                convertView, R.id.iv_my_welfare);

        if (item != null) {
            tv_my_welfare.setText(item.retailer_name);
            tv_desc_my_welfare.setText(item.address);
            if (!ExIs.getInstance().isEmpty(item.retailer_icon)) {
                SSImageUtil.getInstance().displayImageByOptions(
                        SSImageUtil.getInstance().getImageMiddle(
                                item.retailer_icon), iv_my_welfare);
            } else {
                // Clearing the image here keeps a recycled row from showing the previous
                // retailer's icon.
                iv_my_welfare.setImageDrawable(null);
            }
        }
        btn_my_welfare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is read again at click time rather than captured, so the number comes
                // from whatever the list holds at that position then. A null entry or null phone
                // shows no dialog, but an empty string still does.
                final String telPhone = list.get(position) == null ? null
                        : list.get(position).phone;
                if (telPhone != null) {
                    SSGenerateDialog.getInstance().showOperationByCall(
                            (Activity) context, telPhone,
                            new SSDialogCallback() {
                                @Override
                                public void onClick(int code, Object obj) {
                                    // Only the right-hand button places the call, and any other
                                    // code does nothing here.
                                    if (code == SSDialogCallback.DIALOG_RIGHT) {
                                        try {
                                            Uri uri = Uri.parse("tel:"
                                                    + telPhone);
                                            // ACTION_CALL dials straight away without the dialer
                                            // asking first. It needs the CALL_PHONE permission,
                                            // and a SecurityException or a missing handler falls
                                            // into the catch, which shows the tel_failure toast.
                                            Intent it = new Intent(
                                                    Intent.ACTION_CALL, uri);
                                            context.startActivity(it);
                                        } catch (Exception e) {
                                            SSToastUtil
                                                    .getInstance()
                                                    .showBlackOnTop(
                                                            (Activity) context,
                                                            R.string.tel_failure);
                                            e.printStackTrace();
                                        }
                                    }

                                }
                            });
                }
            }
        });
        return convertView;
    }

}
