/*
 * Binds the comments on a special to rows that show the commenter's icon, name, time, text and any
 * images, and merges comments posted locally with pages loaded later. Comments added through add
 * are kept both in the shown list and in mAddList. When setData later receives a comment with the
 * same objId, the local copy is dropped in favor of the loaded one, so that comment appears once.
 * Long-pressing a comment's text opens a shared comment dialog wired to the listener given through
 * setListener. None of the methods that change the list refresh the view, so callers must call
 * notifyDataSetChanged.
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
import com.torsano.lib.ext.widget.SeeGridView;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetHomeSpecialComment;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.PersonInformationActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSAtStringUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSDetailCommentDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSUserIcon;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

public class SpecialCommentAdapter extends BaseAdapter {

    public final static String TAG = SpecialCommentAdapter.class.getSimpleName();

    private Context mContext;

    private LayoutInflater mInflater;

    private List mList;

    private View.OnClickListener mListener;

    /**
     * Comments inserted locally through add, kept so that isAdd and setData can match them by
     * objId.
     */
    private List mAddList;

    private String mSpecialId;

    public SpecialCommentAdapter(Context context, List list, String specialId) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mList = list;
        mSpecialId = specialId;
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
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_aqd_detail_question_comment_listview, null);
        }

        // Rows are recycled, so each call sets every field again, including hiding the image grid
        // until this comment turns out to have images.
        final NetHomeSpecialComment item = (NetHomeSpecialComment) mList.get(position);
        // 初始化
        SSUserIcon suiIcon = (SSUserIcon) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.iadqcl_sui_user_icon);
        EmojiconTextView etvUserName = (EmojiconTextView) ExAndroid.getInstance(mContext).getViewHolder(convertView,
                R.id.iadqcl_tv_user_name);
        EmojiconTextView etvReplayUserName = (EmojiconTextView) ExAndroid.getInstance(mContext).getViewHolder(convertView,
                R.id.iadqcl_etv_replay_user_name);
        TextView tvTime = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.iadqcl_tv_time);
        EmojiconTextView etvContent = (EmojiconTextView) ExAndroid.getInstance(mContext).getViewHolder(convertView,
                R.id.iadqcl_etv_content);
        SeeGridView sgvImages = (SeeGridView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.iadqcl_sgv_images);
        // 默认隐藏图片
        sgvImages.setVisibility(View.GONE);

        // Only the commenter's first image is used as the icon.
        if (!ExIs.getInstance().isEmpty(item.commentedBy.images)) {
            suiIcon.displayImageUserIcon(item.commentedBy.images.get(0).imageURL);
        } else {
            suiIcon.displayImageUserIcon(null);
        }
        suiIcon.setVisiblityByUserType(item.commentedBy.userType);
        suiIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonInformationActivity.start((Activity) mContext, item.commentedBy.objId, "",
                        item.commentedBy.userType);
            }
        });
        if (!ExIs.getInstance().isEmpty(item.commentedBy.roomUnit)) {

        }
        // A comment whose author objId matches the uid of the application's admin user is labeled
        // with the layout_me string in a highlight color; other comments show the nickname in the
        // normal color.
        if (item.commentedBy.objId.equals(SSApplication.getInstance().getAdminUser().uid)) {
            etvUserName.setTextColor(ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_f7744a));
            etvUserName.setText(R.string.layout_me);
        } else {
            etvUserName.setTextColor(ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_333333));
            etvUserName.setText(item.commentedBy.nickName);
        }
        tvTime.setText(SSExtUtil.getInstance().getFriendlyTimeByUTC(item.commentedDate));

        // 回复内容
        if (!ExIs.getInstance().isEmpty(item.uList)) {
            // When the comment carries a uList, SSAtStringUtil builds the text from it instead of
            // plain setText.
            SSAtStringUtil.getInstance().setAtString((Activity) mContext, item.commentDesc, item.uList, etvContent);
        } else {
            etvContent.setText(item.commentDesc);
        }

        // 图片
        if (!ExIs.getInstance().isEmpty(item.images)) {
            sgvImages.setVisibility(View.VISIBLE);
            // A new QListImageAdapter is built on each bind, because the row may be reused for a
            // different comment.
            QListImageAdapter adapter = new QListImageAdapter(mContext, item.images);
            sgvImages.setAdapter(adapter);
        }

        // 长按弹出操作框
        etvContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The dialog is one shared instance, and its extra options are switched on only
                // when the comment's author matches the admin user's uid.
                SSDetailCommentDialog.getInstance().show((Activity) mContext);
                if (item.commentedBy.objId.equals(SSApplication.getInstance().getAdminUser().uid)) {
                    SSDetailCommentDialog.getInstance().setVisibility(true, true);
                }
                // Passes the pressed text and the comment itself, so the listener knows which
                // comment the chosen action applies to.
                SSDetailCommentDialog.getInstance().setListener(mListener, ((TextView) v).getText().toString(), item);

                // Returning true consumes the long press so no ordinary click follows it.
                return true;
            }
        });

        return convertView;
    }

    public void setListener(View.OnClickListener listener) {
        mListener = listener;
    }

    /**
     * Appends a comment unless one with the same objId was already added locally; loaded comments
     * are not checked here.
     */
    public void add(NetHomeSpecialComment field) {
        if ((field != null) && (!isAdd(field.objId))) {
            mAddList.add(field);
            mList.add(field);
        }
    }

    /**
     * location must lie between 0 and the list size inclusive, or List.add throws
     * IndexOutOfBoundsException.
     */
    public void add(NetHomeSpecialComment field, int location) {
        if ((field != null) && (!isAdd(field.objId))) {
            mAddList.add(field);
            mList.add(location, field);
        }
    }

    /**
     * Searches only the locally added comments, not the whole shown list.
     */
    public boolean isAdd(String commentId) {
        for (int i = 0, len = mAddList.size(); i < len; i++) {
            NetHomeSpecialComment jObj = (NetHomeSpecialComment) mAddList.get(i);
            if (commentId.equals(jObj.objId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the shown list is searched and the first match is removed; an empty id does nothing.
     */
    public void remove(String commentId) {
        if (!ExIs.getInstance().isEmpty(commentId)) {
            for (int i = 0, len = mList.size(); i < len; i++) {
                NetHomeSpecialComment field = (NetHomeSpecialComment) mList.get(i);
                if (field.objId.equals(commentId)) {
                    mList.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Entries of removeList are removed by equals, then the new batch is merged as in
     * setData(List).
     */
    public void setData(List removeList, List list) {
        if (!ExIs.getInstance().isEmpty(removeList)) {
            mList.removeAll(removeList);
        }
        setData(list);
    }

    /**
     * Each incoming comment whose objId matches a locally added one removes that local copy from
     * both lists before the whole batch is appended. For example, if a comment was added with add
     * and the next page contains it, the page's copy replaces it. An empty batch changes nothing.
     */
    public void setData(List list) {
        if (!ExIs.getInstance().isEmpty(list)) {
            for (int i = 0, len = list.size(); i < len; i++) {
                NetHomeSpecialComment iObj = (NetHomeSpecialComment) list.get(i);
                if (iObj != null) {
                    for (int j = 0; j < mAddList.size(); j++) {
                        NetHomeSpecialComment jObj = (NetHomeSpecialComment) mAddList.get(j);

                        // 对比list对象是否重复
                        if (iObj.objId.equals(jObj.objId)) {
                            mList.remove(jObj);
                            mAddList.remove(j);
                            break;
                        }
                    }
                }
            }
            mList.addAll(list);
        }
    }

}
