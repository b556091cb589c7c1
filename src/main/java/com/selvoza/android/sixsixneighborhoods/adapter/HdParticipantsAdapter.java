/*
 * Lists the participants of an activity; each row shows the user, sign-up time and community,
 * count and note, and, for the creator, contact actions. init must run first to set the activity,
 * the creator flag and the image options; setList then supplies the rows and the activity type.
 * When the type is 1 and the viewer is the creator, setList builds swipe drawables that
 * getBackgroundList and getSpacingBackground return through SwipeBackgroundSelector. In that case
 * rows also show the address and a pay/send status strip. Otherwise those parts are hidden and the
 * selector methods return an empty list or null. The dial button depends only on the creator flag
 * and a phone number.
 */
package com.selvoza.android.sixsixneighborhoods.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsano.lib.ext.widget.pulltorefrsh.SwipeBackgroundSelector;
import com.easemob.util.DensityUtil;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.callback.SSDialogCallback;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetPartake;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.PersonInformationActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.StringUtils;
import com.selvoza.android.sixsixneighborhoods.widget.SSGenerateDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSUserIcon;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

public class HdParticipantsAdapter extends BaseAdapter implements SwipeBackgroundSelector {
    public static final String TAG = "HdParticipantsAdapter";

    /**
     * Values of NetPartake.partakeType; only the WeChat value changes how a row is drawn.
     */
    private static final int PARTAKE_TYPE_APP = 1;   //APP报名
    private static final int PARTAKE_TYPE_WECHAT = 2;   //微信报名

    /**
     * Index 0 is used when at most one of pay and send is done, and index 1 when both are done;
     * setList fills the array.
     */
    private Drawable[] disableDrawables = new Drawable[2];

    /**
     * Swipe background shown for a participant whose send status is false.
     */
    private Drawable deliveryDrawable;

    /**
     * Swipe background shown for a participant whose pay status is false.
     */
    private Drawable gatheringDrawable;

    /**
     * Spacing backgrounds: index 1 when both statuses are done, otherwise index 0.
     */
    private Drawable[] spacingDrawables = new Drawable[2];


    private String activityId;
    private DisplayImageOptions options;
    private Activity mContext;
    private String mNetErrMsg;
    /**
     * Together with activityType == 1, this flag gates the address, the status strip and the swipe
     * backgrounds; on its own, it gates the dial button.
     */
    private boolean isCreateor;
    private ArrayList<NetPartake> mInfos;
    private int activityType;

    public HdParticipantsAdapter() {

    }

    /**
     * mContext must be set here before getView or setList, because both read resources through it.
     */
    public void init(Activity context, boolean isCreator, String objId) {
        this.isCreateor = isCreator;
        this.mContext = context;
        this.activityId = objId;
        this.mNetErrMsg = this.mContext.getResources().getString(R.string.common_default_net_error);
        // Avatars are cached in memory and on disk, decoded as RGB_565, and show the default user
        // icon while loading and after a failed load.
        this.options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer()).showImageOnFail(R.drawable.view_user_default_icon)
                .showImageOnLoading(R.drawable.view_user_default_icon)
                .build();
    }

    private int getColorById(int id) {
        return mContext.getResources().getColor(id);
    }

    /**
     * 生成滑动背景
     *
     * @param itemColor   条目背景颜色
     * @param bordorColor 条目边框颜色
     */
    private LayerDrawable getSwipeDrawable(int itemColor, int bordorColor) {
        // mutate gives this copy its own state; without it, changing the stroke and colour would
        // also change other drawables loaded from the same resource.
        LayerDrawable layerDrawable = (LayerDrawable) mContext.getResources().getDrawable(R.drawable.partake_swipe_drawable).mutate();
        GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable.getDrawable(0);
        // Layer 0 of the resource must be a GradientDrawable; its 6dp border is converted to
        // pixels for the screen density.
        gradientDrawable.setStroke(DensityUtil.dip2px(mContext, 6), bordorColor);
        gradientDrawable.setColor(itemColor);
        return layerDrawable;
    }

    public int getCount() {
        // This is null-safe, so the list can ask for a count before setList has run.
        return mInfos == null ? 0 : mInfos.size();
    }

    public Object getItem(int position) {
        return mInfos == null ? null : mInfos.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.hd_participants_item, null);
            viewHolder.headIcon = (SSUserIcon) convertView.findViewById(R.id.participant_photo);
            viewHolder.nickNameText = (TextView) convertView.findViewById(R.id.tv_parti_username);
            viewHolder.untiText = (TextView) convertView.findViewById(R.id.tv_parti_unit);
            viewHolder.addressText = (TextView) convertView.findViewById(R.id.tv_parti_address);
            viewHolder.dateText = (TextView) convertView.findViewById(R.id.tv_parti_date);
            viewHolder.numText = (TextView) convertView.findViewById(R.id.tv_parti_num);
            viewHolder.descText = (TextView) convertView.findViewById(R.id.tv_parti_desc);
            viewHolder.dialIcon = (ImageView) convertView.findViewById(R.id.iv_parti_dial);
            viewHolder.statusView = convertView.findViewById(R.id.v_dividing);
            viewHolder.statusLeftView = convertView.findViewById(R.id.v_dividing_left);
            viewHolder.userInfoContainer = convertView.findViewById(R.id.user_info_container);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final NetPartake info = mInfos.get(position);
        // info.user and info.community are dereferenced without a check, so each participant must
        // carry both.
        viewHolder.headIcon.setVisiblityByUserType(info.user.userType);
        viewHolder.nickNameText.setText(Html.fromHtml(info.user.nickName));
        viewHolder.dateText.setText(SSExtUtil.getInstance().getFriendlyTimeByUTC(info.partakeTime)+" "+info.community.communityName);
        viewHolder.numText.setText("x" + String.valueOf(info.number));
        viewHolder.descText.setText(info.note);
        // The listener is cleared on every bind so that a recycled row does not keep a profile
        // link from its previous participant; only rows with an image set a new one.
        viewHolder.headIcon.setOnClickListener(null);
        // WeChat sign-ups always show a fixed drawable address and get no profile link.
        if (info.partakeType == PARTAKE_TYPE_WECHAT) {
            SSImageUtil.getInstance().displayImageByOptions("drawable://2130839287", viewHolder.headIcon.getUserIconView());
        }else if(info.user!=null&&info.user.images != null && info.user.images.size() > 0){
            String icon = info.user.images.get(0).imageURL;
            viewHolder.headIcon.displayImageUserIcon(icon);
            viewHolder.headIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersonInformationActivity.start(mContext, info.user.objId,"", info.user.userType);
                }
            });
        } else {
            SSImageUtil.getInstance().displayImageByOptions("drawable://" + R.drawable.view_user_default_icon, viewHolder.headIcon.getUserIconView());
        }
        // Both the container listener and the visibility of the unit text are reset on every bind
        // before the conditional parts below.
        viewHolder.userInfoContainer.setOnClickListener(null);
        viewHolder.untiText.setVisibility(View.INVISIBLE);

        //地址显示
        if (!StringUtils.isBlank(info.address)&&activityType == 1&&isCreateor) {
            viewHolder.addressText.setVisibility(View.VISIBLE);
            final String address = info.address;
            viewHolder.addressText.setText(address);
            View.OnClickListener listener = new View.OnClickListener() {
                public void onClick(View v) {
                    showDialogCopy(address);
                }
            };
            viewHolder.userInfoContainer.setOnClickListener(listener);
        }else{
            viewHolder.addressText.setVisibility(View.GONE);
        }
        //电话显示
        if (!StringUtils.isBlank(info.phone)&&isCreateor) {
            viewHolder.dialIcon.setVisibility(View.VISIBLE);
            viewHolder.dialIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showDialogDial(info.phone);
                }
            });
        }else{
            viewHolder.dialIcon.setVisibility(View.GONE);
        }

        // The status strip has three states: both pay and send done colours the main strip
        // ss_f7744a; neither done uses bg_color; exactly one done uses bg_color for the main strip
        // and ss_f7744a for the left strip.
        if (activityType == 1&&isCreateor) {
            viewHolder.statusView.setVisibility(View.VISIBLE);
            if (info.payStatus && info.sendStatus) {
                viewHolder.statusView.setBackgroundColor(mContext.getResources().getColor(R.color.ss_f7744a));
                viewHolder.statusLeftView.setBackgroundColor(Color.TRANSPARENT);
            }else if (!info.payStatus && !info.sendStatus) {
                viewHolder.statusView.setBackgroundColor(mContext.getResources().getColor(R.color.bg_color));
                viewHolder.statusLeftView.setBackgroundColor(Color.TRANSPARENT);
            }else {
                viewHolder.statusView.setBackgroundColor(mContext.getResources().getColor(R.color.bg_color));
                viewHolder.statusLeftView.setBackgroundColor(mContext.getResources().getColor(R.color.ss_f7744a));
            }
        } else {
            viewHolder.statusView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Returns the send background first and the pay background second. Example: sent but unpaid
     * gives index 0, so the result is [disableDrawables[0], gatheringDrawable]; both done gives
     * [disableDrawables[1], disableDrawables[1]]. Outside the creator type-1 case, or for a null
     * item, the list is empty.
     */
    public ArrayList<Drawable> getBackgroundList(int position) {
        ArrayList<Drawable> arrayList = new ArrayList<Drawable>();
        if (activityType == 1&&isCreateor) {
            NetPartake netActivityParticipantInfo = (NetPartake) getItem(position);
            if (netActivityParticipantInfo != null) {
                int index = 0;
                if (netActivityParticipantInfo.sendStatus && netActivityParticipantInfo.payStatus)
                    index = 1;
                if (!netActivityParticipantInfo.sendStatus) {
                    arrayList.add(deliveryDrawable);
                } else {
                    arrayList.add(disableDrawables[index]);
                }
                if (!netActivityParticipantInfo.payStatus) {
                    arrayList.add(gatheringDrawable);
                } else {
                    arrayList.add(disableDrawables[index]);
                }
            }
        }

        return arrayList;
    }

    /**
     * Returns null outside the creator type-1 case; a null item gets spacingDrawables[0].
     */
    public Drawable getSpacingBackground(int position) {
        Drawable drawable = null;
        if (activityType == 1&&isCreateor) {
            NetPartake netActivityParticipantInfo = (NetPartake) getItem(position);
            if ((netActivityParticipantInfo != null) && (netActivityParticipantInfo.payStatus) && (netActivityParticipantInfo.sendStatus)) {
                drawable = spacingDrawables[1];
            } else {
                drawable = spacingDrawables[0];
            }
        }
        return drawable;
    }

    public boolean notSwipe(int position) {
        // Every row is allowed to swipe.
        return false;
    }


    /**
     * The drawables are built only when isCreateor is already true, so init must come first. This
     * method does not call notifyDataSetChanged.
     */
    public void setList(ArrayList<NetPartake> mActivityParticipantInfos, int activityType) {
        this.activityType = activityType;
        if (activityType == 1&&isCreateor) {
            // All six drawables come from the same layered resource and differ only in fill and
            // border colour; the two spacing ones have a transparent fill, so only their border
            // shows.
            disableDrawables[0] = getSwipeDrawable(getColorById(R.color.text_color_date), getColorById(R.color.bg_color));
            disableDrawables[1] = getSwipeDrawable(getColorById(R.color.text_color_date), getColorById(R.color.ss_f7744a));
            deliveryDrawable = getSwipeDrawable(getColorById(R.color.ss_7ed321), getColorById(R.color.bg_color));
            gatheringDrawable = getSwipeDrawable(getColorById(R.color.ss_f7744a), getColorById(R.color.bg_color));
            spacingDrawables[0] = getSwipeDrawable(Color.TRANSPARENT, getColorById(R.color.bg_color));
            spacingDrawables[1] = getSwipeDrawable(Color.TRANSPARENT, getColorById(R.color.ss_f7744a));
        }
        this.mInfos = mActivityParticipantInfos;
    }

    /**
     * Shows the text in a custom dialog; Copy puts the text on the clipboard and closes the
     * dialog, and Cancel only closes it.
     */
    public void showDialogCopy(final String text)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final View view = View.inflate(mContext, R.layout.dialog_copy, null);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        TextView contentView = (TextView)view.findViewById(R.id.tv_content);
        contentView.setText(text);
        TextView btnCancel = (TextView)view.findViewById(R.id.btn_cancel);
        TextView btnCopy = (TextView)view.findViewById(R.id.btn_copy);
        btnCopy.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                ClipboardManager clipboard = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(text);
                alertDialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    public void showDialogDial(final String phoneNum) {
        String cancel = mContext.getResources().getString(R.string.layout_cannel);
        // The phone number is the dialog message, with the cancel and call strings as the two
        // button labels; only DIALOG_RIGHT places the call.
        SSGenerateDialog.getInstance().showOperation(mContext, phoneNum, cancel, mContext.getResources().getString(R.string.my_community_call), new SSDialogCallback() {
            public void onClick(int code, Object obj) {
                if (code == SSDialogCallback.DIALOG_RIGHT) {
                    try {
                        Uri uri = Uri.parse("tel:" + phoneNum);
                        // ACTION_CALL dials at once rather than opening the dialer, and needs the
                        // CALL_PHONE permission; any exception here shows the failure toast
                        // instead.
                        Intent it = new Intent(Intent.ACTION_CALL, uri);
                        mContext.startActivity(it);
                    } catch (Exception e) {
                        SSToastUtil.getInstance().showBlackOnTop(mContext, R.string.tel_failure);
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Holds the child views of one inflated participant row, stored as the row's tag and reused
     * across binds.
     */
    private class ViewHolder
    {
        public TextView addressText;
        public TextView dateText;
        public TextView descText;
        public ImageView dialIcon;
        SSUserIcon headIcon;
        public TextView nickNameText;
        public TextView numText;
        public View statusLeftView;
        public View statusView;
        public TextView untiText;
        public View userInfoContainer;

        private ViewHolder() {
        }

    }
}
