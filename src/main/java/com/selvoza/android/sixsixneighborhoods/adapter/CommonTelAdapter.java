/*
 * Lists a community's phone entries from NetMyCommunity.phoneList. Each row shows the entry's
 * name, the neighbor who provided it with an avatar, and an address, or a no-info notice when the
 * entry has none of provider, address or number. Tapping a row opens SSCommTelDialog for that
 * entry, passing false when it has a phone number and true when it does not, with the activity as
 * the dialog's click listener. phoneList is read directly, so edits to it appear after a refresh.
 */
package com.selvoza.android.sixsixneighborhoods.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExAndroid;
import com.torsano.lib.core.utils.ExIs;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetMyCommunity;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetPhoneList;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSCommTelDialog;
import com.selvoza.android.sixsixneighborhoods.widget.ext.CircleImageView;

/**
 * 
 * 小区备注（常用电话）adapter
 * 
 */
public class CommonTelAdapter extends BaseAdapter {
    public static final String TAG = CommonTelAdapter.class.getSimpleName();
    private Activity mActivity;
    private LayoutInflater mInflater;
    private NetMyCommunity myCommunity;
    private View.OnClickListener mListener;

    /**
     * Both listeners read the NetPhoneList from the tapped view's tag, which getView sets on the
     * row container before picking one of them.
     */
    private View.OnClickListener mModifyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SSCommTelDialog.getInstance().show(mActivity, (NetPhoneList) v.getTag(), false, mListener);
        }
    };

    private View.OnClickListener mAddListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SSCommTelDialog.getInstance().show(mActivity, (NetPhoneList) v.getTag(), true, mListener);
        }
    };

    /**
     * The activity must implement View.OnClickListener, because it is cast to one here and any
     * other activity would throw ClassCastException.
     */
    public CommonTelAdapter(NetMyCommunity myCommunity, Activity mActivity) {
        super();
        this.mInflater = LayoutInflater.from(mActivity);
        this.myCommunity = myCommunity;
        this.mActivity = mActivity;
        this.mListener = (View.OnClickListener) mActivity;
    }

    @Override
    public int getCount() {
        return myCommunity.phoneList.size();
    }

    @Override
    public Object getItem(int position) {
        return myCommunity.phoneList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_community_info, null);
        }

        NetPhoneList phoneList = myCommunity.phoneList.get(position);
        // Stays true only if the entry has no provider, no address and no phone number, and it
        // then decides whether the no-info text shows.
        boolean isNull = true;

        TextView name = (TextView) ExAndroid.getInstance(mActivity).getViewHolder(convertView,
                R.id.fmu_tv_common_tel_name);
        RelativeLayout line = (RelativeLayout) ExAndroid.getInstance(mActivity).getViewHolder(convertView,
                R.id.fmu_rl_common_tel);
        TextView address = (TextView) ExAndroid.getInstance(mActivity).getViewHolder(convertView,
                R.id.fmu_tv_common_address);

        TextView noInfo = (TextView) ExAndroid.getInstance(mActivity).getViewHolder(convertView,
                R.id.fmu_tv_common_no_msg);
        View serveByContainer = ExAndroid.getInstance(mActivity).getViewHolder(convertView,
                R.id.fmu_provider_container);
        TextView serveBy = (TextView) ExAndroid.getInstance(mActivity).getViewHolder(convertView,
                R.id.fmu_tv_common_provider);
        CircleImageView headImage = (CircleImageView) ExAndroid.getInstance(mActivity).getViewHolder(convertView,
                R.id.fmu_iv_provider_head_icon);
        // 电话的备注
        if (!ExIs.getInstance().isEmpty(phoneList.name)) {
            name.setText(phoneList.name);
        } else {
            // The name is cleared so a recycled row does not keep the previous entry's text.
            name.setText("");
        }
        // 是谁提供的资料
        if (null != phoneList.user) {
            isNull = false;
            serveByContainer.setVisibility(View.VISIBLE);
            // The provider_neighbor string is put before the provider's nickname.
            serveBy.setText(mActivity.getString(R.string.provider_neighbor) + phoneList.user.nickName);
            if (!phoneList.user.images.isEmpty()) {
                SSImageUtil.getInstance().displayImageUserByOptionsAndSize(phoneList.user.images.get(0).imageURL, headImage);
            }
        } else {
            serveByContainer.setVisibility(View.GONE);
        }
        // 备注
        if (!ExIs.getInstance().isEmpty(phoneList.address)) {
            isNull = false;
            address.setVisibility(View.VISIBLE);
            address.setText(phoneList.address);
        } else {
            address.setVisibility(View.GONE);
        }
        line.setTag(phoneList);
        // An entry with a number counts as having info and gets the modify listener, which passes
        // false. An entry without one gets the add listener, which passes true, and the missing
        // number leaves isNull unchanged.
        if (!ExIs.getInstance().isEmpty(phoneList.phoneNo)) {
            isNull = false;
            line.setOnClickListener(mModifyListener);
        } else {
            // 添加
            line.setOnClickListener(mAddListener);
        }

        if (isNull) {
            noInfo.setVisibility(View.VISIBLE);
        } else {
            noInfo.setVisibility(View.GONE);

        }
        return convertView;
    }
}
