/*
 * Lists the people a user has invited. Each row shows the invitee's avatar, nickname, community
 * and room unit, a display time built from the record's UTC last-modified value, and a badge
 * saying whether the invitee is authenticated or only registered. Tapping a row opens that
 * invitee's profile. Rows alternate between two background colours by position. The context must
 * be an Activity, as the click handler casts it.
 */
package com.selvoza.android.sixsixneighborhoods.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExAndroid;
import com.torsano.lib.core.utils.ExIs;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetInventingRecord;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.PersonInformationActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSUserIcon;

import java.util.List;

public class InventingRecordAdapter extends BaseAdapter {
	public static final String TAG = InventingRecordAdapter.class
			.getSimpleName();
	private List<NetInventingRecord> myInventingRecord;
	private LayoutInflater mInflater;
	private Context context;

	public InventingRecordAdapter(Context context, List<NetInventingRecord> netInventingRecord) {
		this.mInflater = LayoutInflater.from(context);
		this.myInventingRecord = netInventingRecord;
		this.context = context;
	}

	@Override
	public int getCount() {
		return myInventingRecord.size();
	}

	@Override
	public Object getItem(int position) {
		return myInventingRecord.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.item_inventing_degree_list, null);
		}

		final NetInventingRecord item = myInventingRecord.get(position);

		LinearLayout mLLInventingDegree = ExAndroid.getInstance(context).getViewHolder(convertView, R.id.fmu_ll_inventing_degree);
		SSUserIcon mInventingDegreeIcon = ExAndroid.getInstance(context).getViewHolder(convertView, R.id.fmu_inventing_degree_item_icon);
		TextView mInventingDegreeName = ExAndroid.getInstance(context).getViewHolder(convertView, R.id.fmu_inventing_degree_item_username);
		TextView mInventingDegreeAddress = ExAndroid.getInstance(context).getViewHolder(convertView, R.id.fmu_inventing_degree_item_address);
		TextView mInventingDegreeUnit = ExAndroid.getInstance(context).getViewHolder(convertView, R.id.fmu_inventing_degree_item_unit);
		TextView mInventingDegreeTime = ExAndroid.getInstance(context).getViewHolder(convertView, R.id.fmu_inventing_degree_item_time);
		TextView mInventingDegreeAuth = ExAndroid.getInstance(context).getViewHolder(convertView, R.id.fmu_inventing_degree_item_auth);

		if (item != null) {
			// The avatar loads only when the image list is non-empty and its first URL is
			// non-empty; otherwise null makes the icon show its default.
			if (!item.invitee.images.isEmpty() && !ExIs.getInstance().isEmpty(
					item.invitee.images.get(0).imageURL)) {
				SSImageUtil.getInstance().displayImageByOptions(
						SSImageUtil.getInstance().getImageMiddle(
								item.invitee.images.get(0).imageURL),
						mInventingDegreeIcon.getUserIconView());
			} else {
				mInventingDegreeIcon.displayImageUserIcon(null);
			}

			mInventingDegreeName.setText(item.invitee.nickName);
			if(!ExIs.getInstance().isEmpty(item.communtiyName)) {
				mInventingDegreeAddress.setText(item.communtiyName);
			} else {
				// Null text clears an address left behind by a recycled row.
				mInventingDegreeAddress.setText(null);
			}
			// getFriendlyTimeByUTC turns the record's UTC last-modified value into the text shown
			// in the row.
			mInventingDegreeTime.setText(SSExtUtil.getInstance()
					.getFriendlyTimeByUTC(item.dateLastModified));

			// Authenticated invitees get one badge drawable and the auth status string; all others
			// get the other drawable and the registered status string. Both branches set the
			// badge, so a recycled row never keeps the wrong one.
			if(item.invitee.authenticationStatus) {
				mInventingDegreeAuth.setBackgroundResource(R.drawable.shape_button_add_circle_f7744a);
				mInventingDegreeAuth.setText(context.getString(R.string.fmu_inventing_degree_auth_status));
			} else {
				mInventingDegreeAuth.setBackgroundResource(R.drawable.shape_button_add_circle_7ed321);
				mInventingDegreeAuth.setText(context.getString(R.string.fmu_inventing_degree_register_status));
			}

            // The listener is bound on every bind and reads the final item, so the profile that
            // opens matches the current row. The empty string and "normalAppUser" are passed as
            // they stand.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					PersonInformationActivity.start((Activity) context, item.invitee.objId, "", "normalAppUser");
                }
            });

			if(!ExIs.getInstance().isEmpty(item.roomUnit)) {
				mInventingDegreeUnit.setText(item.roomUnit);
			} else {
				// Null text clears a room unit left behind by a recycled row.
				mInventingDegreeUnit.setText(null);
			}
		}

		// Striping depends only on position and runs even when the item is null: positions 0, 2
		// and 4 get ss_ffffff, while 1, 3 and 5 get ss_f8f8f8.
		if(position % 2 == 0) {
			mLLInventingDegree.setBackgroundColor(context.getResources().getColor(R.color.ss_ffffff));
		} else {
			mLLInventingDegree.setBackgroundColor(context.getResources().getColor(R.color.ss_f8f8f8));
		}

		return convertView;
	}
}
