/*
 * Binds a list of users (NetQuestionPraise) to rows that show the avatar, a gender icon, the
 * nickname and room unit, with the avatar opening that user's profile. The list is held by
 * reference, and setData only appends new entries or first removes a given set.
 */
package com.selvoza.android.sixsixneighborhoods.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExAndroid;
import com.torsano.lib.core.utils.ExIs;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetQuestionPraise;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.PersonInformationActivity;
import com.selvoza.android.sixsixneighborhoods.widget.SSUserIcon;

import java.util.List;

public class QuestionPraiseAdapter extends BaseAdapter {

    public static final String TAG = QuestionPraiseAdapter.class.getSimpleName();
    private LayoutInflater mInflater;
    private Context mContext;
    private List mList;
    private View.OnClickListener mListener;

    /**
     * The avatar click casts mContext to Activity, so an Activity must be passed.
     */
    public QuestionPraiseAdapter(Context context, List list) {
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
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
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_aqp_praise_listview, null);
        }

        final NetQuestionPraise item = (NetQuestionPraise)mList.get(position);
        SSUserIcon ssUserIcon = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.iapl_sui_usericon);
        TextView tvNickName = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.iapl_tv_nickname);
        TextView tvRoomUnit = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.iapl_tv_roomunit);
        TextView tvLocation = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.iapl_tv_location);
        // The first user image is the avatar; a null URL is passed when the user has none.
        if (!ExIs.getInstance().isEmpty(item.user.images)) {
            ssUserIcon.displayImageUserIcon(item.user.images.get(0).imageURL);
        } else {
            ssUserIcon.displayImageUserIcon(null);
        }
        ssUserIcon.setVisiblityByUserType(item.user.userType);
        // The handler captures this bind's item, and each bind installs a new listener, so a
        // recycled row opens the right profile.
        ssUserIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonInformationActivity.start((Activity)mContext, item.user.objId, "", item.user.userType);
            }
        });
        // Only the exact literals "男" and "女" pick a drawable. Any other value shows no
        // drawable.
        tvNickName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        if (item.user.gender.equals("男")) {
            tvNickName.setCompoundDrawablesWithIntrinsicBounds(ExAndroid.getInstance(mContext).resources().getDrawable(R.drawable.common_default_male), null, null, null);
        }
        if (item.user.gender.equals("女")) {
            tvNickName.setCompoundDrawablesWithIntrinsicBounds(ExAndroid.getInstance(mContext).resources().getDrawable(R.drawable.common_default_female), null, null, null);
        }
        tvNickName.setText(item.user.nickName);
        tvRoomUnit.setText(item.user.roomUnit);
        return convertView;
    }

    /**
     * Entries in removeList are removed before new data is appended; neither method notifies
     * observers.
     */
    public void setData(List removeList, List data) {
        if (!ExIs.getInstance().isEmpty(removeList)) {
            mList.removeAll(removeList);
        }
        setData(data);
    }

    /**
     * Null or empty data leaves the list unchanged; entries are appended without any duplicate
     * check.
     */
    public void setData(List data) {
        if (!ExIs.getInstance().isEmpty(data)) {
            mList.addAll(data);
        }
    }

}
