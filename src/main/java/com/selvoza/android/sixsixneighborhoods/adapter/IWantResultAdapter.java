/*
 * Binds NetWantUser entries into list rows showing avatar, name, room unit, relative time and a
 * strip of distinct tags. A tap on the avatar opens the profile, and a tap on the chat label opens
 * a chat after permission checks. mList is the caller's list, changed in place by add, remove,
 * clear and setData. mAddList remembers locally added items so that a later setData can drop a
 * local copy when incoming data carries the same objId. The context must be an Activity, because
 * every click handler casts it to launch a screen.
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
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetWantUser;
import com.selvoza.android.sixsixneighborhoods.ui.main.message.ChatActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.PersonInformationActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSAuthValidateUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSNoticeUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSUserIcon;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IWantResultAdapter extends BaseAdapter {

    public static final String TAG = IWantResultAdapter.class.getSimpleName();

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Holds the caller's list by reference, so the caller and this adapter see the same entries.
     */
    private List mList;//要显示的数据列表
    /**
     * Every item passed to add or addCache lands here; setData removes an entry once an incoming
     * item with the same objId arrives, so each local item is replaced at most once.
     */
    private List mAddList;//要添加的数据列表，缓存数据

    private View.OnClickListener mListener;

    /**
     * The list must be non-null and mutable: getCount calls size on it and the add, remove and
     * setData methods modify it directly.
     */
    public IWantResultAdapter(Context context, List list) {
        this.mInflater = LayoutInflater.from(context);
        mContext = context;
        mList = list;
        mAddList = new ArrayList();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            // A new row is inflated only when no recycled view is offered; a recycled row still
            // carries the previous item's state, which is why the following lines reset it.
            view = mInflater.inflate(R.layout.item_air_question_listview, null);
        }

        final NetWantUser item = (NetWantUser) mList.get(position);

        TextView iaqlTvTime = (TextView) ExAndroid.getInstance(mContext).getViewHolder(view, R.id.iaql_tv_time);
        TextView iaqlTvUserName = (TextView) ExAndroid.getInstance(mContext).getViewHolder(view, R.id.iaql_tv_user_name);
        TextView iaqlTvUserDan = (TextView) ExAndroid.getInstance(mContext).getViewHolder(view, R.id.iaql_tv_user_dan);
        TextView iaqlTvChat = (TextView) ExAndroid.getInstance(mContext).getViewHolder(view, R.id.iaql_tv_chat);

        SSUserIcon suiIcon = (SSUserIcon) ExAndroid.getInstance(mContext).getViewHolder(view, R.id.iaql_sui_user_icon);

        LinearLayout iaqlTags = (LinearLayout) ExAndroid.getInstance(mContext).getViewHolder(view, R.id.iaql_ll_tags);
        // Tags, room unit and chat label start hidden on every bind so a recycled row never shows
        // stale values; the branches below turn on only what applies to this item.
        iaqlTags.setVisibility(View.GONE);
        iaqlTvUserDan.setVisibility(View.GONE);
        iaqlTvChat.setVisibility(View.GONE);//聊天按钮

        //用户头像
        if(!ExIs.getInstance().isEmpty(item.user.images)) {
            // The first image's URL is the avatar; null is passed when the user has no images.
            suiIcon.displayImageUserIcon(item.user.images.get(0).imageURL);
        } else {
            suiIcon.displayImageUserIcon(null);
        }

        //按用户类型设置头像显示
        suiIcon.setVisiblityByUserType(item.user.userType);

        //点击头像打开个人信息
        suiIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the profile with an empty third argument; the cast fails unless the
                // adapter was built with an Activity context.
                PersonInformationActivity.start((Activity) mContext, item.user.objId, "",item.user.userType);
            }
        });

        //昵称 聊天 时间
        if (item.user.objId.equals(SSApplication.getInstance().getAdminUser().uid)) {
            iaqlTvUserName.setTextColor(ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_f7744a));
            iaqlTvUserName.setText(R.string.layout_me);
            iaqlTvChat.setVisibility(View.GONE);
            iaqlTvUserDan.setVisibility(View.GONE);
            iaqlTvTime.setText(R.string.layout_time_just_now);
        } else {
            iaqlTvUserName.setTextColor(ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_333333));
            iaqlTvUserName.setText(item.user.nickName);
            iaqlTvChat.setVisibility(View.VISIBLE);
            iaqlTvUserDan.setVisibility(View.VISIBLE);
            iaqlTvUserDan.setText(item.user.roomUnit);
            iaqlTvTime.setText(SSExtUtil.getInstance().getFriendlyTimeByUTC(item.dateCreated));
        }

        //添加标签
        if (!ExIs.getInstance().isEmpty(item.content)) {
            iaqlTags.setVisibility(View.VISIBLE);

            int size = item.content.size();
            // Drops tag views left from a recycled row before rebuilding the strip.
            iaqlTags.removeAllViews();//先移除已有的子view

            // Tag strings already shown in this row; content of ["a", "", "a", "b"] yields two tag
            // views, "a" and "b", since the empty entry is skipped and the second "a" is found
            // here.
            List<String> addList = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                final String tag = item.content.get(i);
                if (!ExIs.getInstance().isEmpty(tag)) {//content 其实是所要的人的标签
                    View layoutTag = LayoutInflater.from(mContext).inflate(R.layout.item_air_question_tag_textview, null);
                    TextView tvTag = (TextView) layoutTag.findViewById(R.id.iaqtt_tv_tag);

                    //判断是否添加过了
                    boolean isResult = false;
                    for (int index = 0; index < addList.size(); index++) {
                        if (addList.get(index).equals(tag)) {
                            isResult = true;
                            break;
                        }
                    }

                    //没添加过则添加
                    if (!isResult) {
                        tvTag.setText(tag);
                        // Two literal values are swapped for the localized male and female
                        // strings; addList still records the raw value, so duplicates are detected
                        // on the raw text.
                        if (tag.equals("男")) {
                            tvTag.setText(R.string.layout_male);
                        }
                        if (tag.equals("女")) {
                            tvTag.setText(R.string.layout_female);
                        }
                        iaqlTags.addView(layoutTag);
                        addList.add(tag);
                    }
                }
            }
        }

        // A fresh listener is set on each bind so it captures the item for this position rather
        // than one from an earlier use of the row.
        iaqlTvChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //1.用户本身，2.huanxinUserName 为empty，3.nickName 为 empty 不打开该activity(不能跟自己聊天)
                if (SSApplication.getInstance().getAdminUser().userInfo.objId.equals(item.user.objId) ||
                        ExIs.getInstance().isEmpty(item.user.huanxinUserName) ||
                        ExIs.getInstance().isEmpty(item.user.nickName)) {
                    return;
                }
                //获取imageUrl
                String curViewImageUrl = null;
                if (!ExIs.getInstance().isEmpty(item.user.images)) {
                    curViewImageUrl = item.user.images.get(0).imageURL;
                }
                String chatId;
                //判断用户的type
                if("service".equals(item.user.userType)){
                    if(SSNoticeUtil.getInstance().isCustomServiceExist()){
                        chatId = SSNoticeUtil.getInstance().getCustomServiceId();
                    }else{
                        //当前没有客服信息 ---> 默认发起客服superservice
                        chatId = "superservice";
                    }
                }else{
                    //都要先验证一下是否认证了
                    if(!SSAuthValidateUtil.getInstance().checkVAuthOrPermission("authChatPerson")){
                        SSAuthValidateUtil.getInstance().startActivityV((Activity) mContext);
                        return;
                    }
                    // The chat id is the user's chat user name lowercased with the default locale.
                    chatId = item.user.huanxinUserName.toLowerCase(Locale.getDefault());
                }
                ChatActivity.start((Activity) mContext, chatId, item.user.objId, curViewImageUrl,
                        item.user.nickName);
            }
        });

        return view;
    }

    public void setListener(View.OnClickListener listener) {
        mListener = listener;
    }

    /**
     * 添加
     */
    public void add(NetWantUser question) {
        // Null is ignored; the item is appended to the display list and also recorded in mAddList.
        if (question != null) {
            this.mAddList.add(question);
            mList.add(question);
        }
    }

    /**
     * 添加
     */
    public void add(NetWantUser question, int location) {
        if (question != null) {
            this.mAddList.add(question);
            // location must be between 0 and the current size, otherwise List.add throws
            // IndexOutOfBoundsException.
            mList.add(location, question);
        }
    }

    /**
     * 只是进行缓存添加，不加入显示列表
     */
    public void addCache(NetWantUser question) {
        // Recorded only for later matching in setData; nothing new is displayed.
        if (question != null) {
            this.mAddList.add(question);
        }
    }

    /**
     * Ids that ExIs treats as empty are ignored; only the first item with a matching objId is
     * removed, and no notifyDataSetChanged is called here, so the caller refreshes the view.
     */
    public void remove(String questionId) {
        if (ExIs.getInstance().isEmpty(questionId)) {
            return;
        }

        int size = mList.size();
        for (int i = 0; i < size; i++) {
            NetWantUser item = (NetWantUser) mList.get(i);
            if (item.objId.equals(questionId)) {
                mList.remove(i);
                break;
            }
        }
    }

    public void clear() {
        // mAddList is left untouched, so cached local items are still matched by a later setData.
        mList.clear();
    }

    public void setData(List removeList, List list) {
        if (!ExIs.getInstance().isEmpty(removeList)) {
            // removeAll matches entries by NetWantUser equality, not by objId.
            mList.removeAll(removeList);
        }

        setData(list);
    }

    public void setData(List list) {
        // Nothing changes when the incoming list is empty.
        if (!ExIs.getInstance().isEmpty(list)) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                NetWantUser iObj = (NetWantUser) list.get(i);
                if (iObj == null) {
                    continue;
                }

                //遍历添加数据列表，移除重复数据
                for (int j = 0; j < mAddList.size(); j++) {
                    NetWantUser jObj = (NetWantUser) mAddList.get(j);
                    if (iObj.objId.equals(jObj.objId)) {
                        mList.remove(jObj);
                        mAddList.remove(j);
                        break;
                    }
                }
            }

            // Incoming items are appended after the matched local copies are dropped; this method
            // does not notify the view either.
            mList.addAll(list);
        }
    }
}
