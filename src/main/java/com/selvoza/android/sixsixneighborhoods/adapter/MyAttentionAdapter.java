/*
 * List adapter for user rows in two modes, fixed at construction. In the own follow list the
 * button offers unfollow; otherwise it shows followed or follow depending on each row's
 * isFollowup. setList keeps the caller's list object, and addNew, remove and getItemByUserId find
 * rows by objId. getView binds the avatar, the name and a community-plus-room line. It also tags
 * the follow button with its row's user, so the shared click listener can tell rows apart, and
 * opens the person page when the row is tapped.
 */
package com.selvoza.android.sixsixneighborhoods.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExAndroid;
import com.torsano.lib.core.utils.ExIs;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetUsers;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.PersonInformationActivity;
import com.selvoza.android.sixsixneighborhoods.widget.SSUserIcon;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的关注 / 关注我的 列表adapter
 * 关注按钮(tv_follow_up_btn)的tag为该行用户，点击交给调用者处理；点击整行打开个人主页
 */
public class MyAttentionAdapter extends BaseAdapter {

    public static final String TAG = MyAttentionAdapter.class.getSimpleName();
    private Activity mActivity;
    private LayoutInflater mInflater;
    // true：我的关注（按钮为取消关注）；false：关注我的（按钮为关注/已关注）
    private boolean mIsMyAttention;
    /**
     * One listener is shared by every row's follow button; it reads that row's NetUsers from the
     * view tag.
     */
    private View.OnClickListener mListener;
    /**
     * Starts empty so getCount works before setList is called.
     */
    private List<NetUsers> mList = new ArrayList<NetUsers>();

    public MyAttentionAdapter(Activity activity, boolean isMyAttention, View.OnClickListener listener) {
        this.mActivity = activity;
        this.mInflater = LayoutInflater.from(activity);
        this.mIsMyAttention = isMyAttention;
        this.mListener = listener;
    }

    /**
     * 直接使用传入的列表，调用者向其追加数据后 notifyDataSetChanged 即可
     */
    public void setList(List<NetUsers> list) {
        // Null becomes a new empty list so the size and get calls keep working; the adapter does
        // not refresh here.
        this.mList = list == null ? new ArrayList<NetUsers>() : list;
    }

    /**
     * 新关注的用户加到最前面，已在列表中时不重复添加
     *
     * @return 该用户所在的位置
     */
    public int addNew(NetUsers user) {
        // A null user changes nothing and reports position 0.
        if (user == null) {
            return 0;
        }
        int size = mList.size();
        for (int i = 0; i < size; i++) {
            // A duplicate is found by objId and its current index is returned. For example, a user
            // already at index 3 returns 3 and the list stays unchanged.
            if (mList.get(i).objId.equals(user.objId)) {
                return i;
            }
        }
        // A new user goes to index 0 and shifts the others down by one. Unlike remove, this does
        // not call notifyDataSetChanged, so the caller has to refresh.
        mList.add(0, user);
        return 0;
    }

    /**
     * 按用户id删除并刷新列表
     */
    public void remove(String id) {
        // A null or empty id returns without refreshing.
        if (ExIs.getInstance().isEmpty(id)) {
            return;
        }
        int size = mList.size();
        for (int i = 0; i < size; i++) {
            if (id.equals(mList.get(i).objId)) {
                // Only the first match is removed. The break also keeps the loop from indexing
                // past the end of the shortened list.
                mList.remove(i);
                break;
            }
        }
        // The list refreshes even when no row matched.
        notifyDataSetChanged();
    }

    /**
     * 按用户id查找，没有时返回null
     */
    public NetUsers getItemByUserId(String id) {
        if (ExIs.getInstance().isEmpty(id)) {
            return null;
        }
        for (NetUsers user : mList) {
            if (id.equals(user.objId)) {
                return user;
            }
        }
        return null;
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
            // Inflated without a parent. Recycled rows reuse the children found through the view
            // holder helper.
            convertView = mInflater.inflate(R.layout.item_my_attention_listview, null);
        }
        final NetUsers item = mList.get(position);
        SSUserIcon suiIcon = ExAndroid.getInstance(mActivity).getViewHolder(convertView, R.id.imal_sui_user_icon);
        TextView tvName = ExAndroid.getInstance(mActivity).getViewHolder(convertView, R.id.imal_tv_user_name);
        TextView tvRoom = ExAndroid.getInstance(mActivity).getViewHolder(convertView, R.id.imal_tv_room);
        TextView tvFollow = ExAndroid.getInstance(mActivity).getViewHolder(convertView, R.id.tv_follow_up_btn);

        // 头像
        suiIcon.resetUserIcon();
        if (!ExIs.getInstance().isEmpty(item.images)) {
            suiIcon.displayImageUserIcon(item.images.get(0).imageURL);
        }
        suiIcon.setVisiblityByUserType(item.userType);
        tvName.setText(item.nickName);

        // 小区 + 楼号
        String room = item.community != null ? item.community.communityName : "";
        if (!ExIs.getInstance().isEmpty(item.roomUnit)) {
            room = ExIs.getInstance().isEmpty(room) ? item.roomUnit : room + "  " + item.roomUnit;
        }
        tvRoom.setText(room);
        tvRoom.setVisibility(ExIs.getInstance().isEmpty(room) ? View.GONE : View.VISIBLE);

        // 关注按钮
        if (mIsMyAttention) {
            tvFollow.setText("取消关注");
            tvFollow.setTextColor(mActivity.getResources().getColor(R.color.ss_999999));
            tvFollow.setBackgroundResource(R.color.ss_f7f7f7);
        } else if (item.isFollowup) {
            tvFollow.setText("已关注");
            tvFollow.setTextColor(mActivity.getResources().getColor(R.color.ss_999999));
            tvFollow.setBackgroundResource(R.color.ss_f7f7f7);
        } else {
            tvFollow.setText("关注");
            tvFollow.setTextColor(mActivity.getResources().getColor(R.color.ss_ffffff));
            tvFollow.setBackgroundResource(R.color.ss_f7744a);
        }
        // The tag is set on every bind, so a recycled button always carries its current row's
        // user.
        tvFollow.setTag(item);
        tvFollow.setOnClickListener(mListener);

        // 个人主页
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonInformationActivity.start(mActivity, item.objId, "", item.userType,
                        item.community != null ? item.community.objId : null);
            }
        });
        return convertView;
    }
}
