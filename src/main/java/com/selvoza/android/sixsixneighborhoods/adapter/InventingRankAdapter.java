/*
 * Shows a ranking of invited users. Each row gets its 1-based rank in a coloured circle, the
 * user's avatar, nickname and community name, and a count prefixed with "x". Rows are recycled, so
 * each field is set on every bind to overwrite what the previous item left behind.
 */
package com.selvoza.android.sixsixneighborhoods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExAndroid;
import com.torsano.lib.core.utils.ExIs;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetInventingRank;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSUserIcon;

import java.util.List;

public class InventingRankAdapter extends BaseAdapter {
	public static final String TAG = InventingRankAdapter.class
			.getSimpleName();
	/**
	 * Held by reference; the adapter only reads from it.
	 */
	private List<NetInventingRank> myInventingRank;
	private LayoutInflater mInflater;
	private Context context;

	public InventingRankAdapter(Context context, List<NetInventingRank> netInventingRank) {
		this.mInflater = LayoutInflater.from(context);
		this.myInventingRank = netInventingRank;
		this.context = context;
	}

	@Override
	public int getCount() {
		return myInventingRank.size();
	}

	@Override
	public Object getItem(int position) {
		return myInventingRank.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.item_inventing_gift_list, null);
		}
		NetInventingRank item = myInventingRank.get(position);

		TextView mInventingGiftNum = ExAndroid.getInstance(context).getViewHolder(convertView, R.id.fmu_tv_inventing_gift_item_num);
		SSUserIcon mInventingGiftIcon = ExAndroid.getInstance(context).getViewHolder(convertView, R.id.fmu_inventing_gift_item_icon);
		TextView mInventingGiftName = ExAndroid.getInstance(context).getViewHolder(convertView, R.id.fmu_inventing_gift_item_username);
		TextView mInventingGiftAddress = ExAndroid.getInstance(context).getViewHolder(convertView, R.id.fmu_inventing_gift_item_address);
		TextView mInventingGiftCount = ExAndroid.getInstance(context).getViewHolder(convertView, R.id.fmu_inventing_gift_item_count);

		if (item != null) {
			// The rank is the position plus one, so position 0 shows "1".
			int num = (position + 1);
			// Ranks 1, 2 and 3 each get their own circle drawable and every later rank shares one.
			// Since num is at least 1, one branch always applies, so a recycled row never keeps an
			// old background.
			if (num == 1) {
				mInventingGiftNum.setBackgroundResource(R.drawable.shape_circle_point_d0021b);
			} else if (num == 2) {
				mInventingGiftNum.setBackgroundResource(R.drawable.shape_circle_point_f7744a);
			} else if (num == 3) {
				mInventingGiftNum.setBackgroundResource(R.drawable.shape_circle_point_f5a623);
			} else if (num > 3) {
				mInventingGiftNum.setBackgroundResource(R.drawable.shape_circle_point_eeebeb);
			}
			mInventingGiftNum.setText(String.valueOf(num));

			// Uses the middle-sized version of the first image. With no images, passing null lets
			// the icon widget show its own default.
			if (!ExIs.getInstance().isEmpty(item.images)) {
				SSImageUtil.getInstance().displayImageByOptions(
						SSImageUtil.getInstance().getImageMiddle(
								item.images.get(0).imageURL),
						mInventingGiftIcon.getUserIconView());
			} else {
				mInventingGiftIcon.displayImageUserIcon(null);
			}

			mInventingGiftName.setText(item.nickName);

			if(item.community != null && !ExIs.getInstance().isEmpty(item.community.communityName)) {
				mInventingGiftAddress.setText(item.community.communityName);
			} else {
				// Setting empty text clears a community name left behind by a recycled row.
				mInventingGiftAddress.setText("");
			}

			// For example, a count of 3 shows "x3".
			mInventingGiftCount.setText("x" + item.count);

		}
		return convertView;
	}
}
