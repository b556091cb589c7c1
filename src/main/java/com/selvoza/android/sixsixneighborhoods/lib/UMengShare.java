/*
 * Shares a server-supplied payload to four social targets from one activity. Each public method
 * only picks a platform and whether to add the invitation code, then calls the private share. That
 * method builds the text, attaches the image when there is one and starts the share action.
 * getInstance replaces the held activity on every call, so callers should fetch the instance with
 * their own activity right before sharing.
 */
package com.selvoza.android.sixsixneighborhoods.lib;

import android.app.Activity;

import com.torsano.lib.core.utils.ExIs;
import com.selvoza.android.sixsixneighborhoods.core.SSContants;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetShareDataBean;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * 友盟分享: 微信好友、朋友圈、QQ好友、QQ空间
 * <p>
 * 分享内容取 NetShareDataBean.obj: title 标题, desc 文字, url 链接, image 图片;
 * 邀请分享(shareInventing*)在文字后附上邀请码 invitationCode。
 */
public class UMengShare {

    public static final String TAG = UMengShare.class.getSimpleName();

    private static UMengShare INSTANCE;

    private Activity mActivity;

    /**
     * Registers the credentials for both platforms once, when the single instance is first built.
     */
    private UMengShare() {
        PlatformConfig.setWeixin(SSContants.Global.AUTH_WEIXIN_APPID, SSContants.Global.AUTH_WEIXIN_SECRET);
        PlatformConfig.setQQZone(SSContants.Global.AUTH_TENCENT_APPID, SSContants.Global.AUTH_TENCENT_APPKEY);
    }

    /**
     * 分享从传入的Activity发起
     */
    public static UMengShare getInstance(Activity activity) {
        if (INSTANCE == null) {
            INSTANCE = new UMengShare();
        }
        // Set on every call, even when the instance already exists, so the share starts from the
        // latest caller's activity.
        INSTANCE.mActivity = activity;
        return INSTANCE;
    }

    public void shareWeChat(NetShareDataBean data) {
        share(SHARE_MEDIA.WEIXIN, data, false);
    }

    public void shareWeChatMoments(NetShareDataBean data) {
        share(SHARE_MEDIA.WEIXIN_CIRCLE, data, false);
    }

    public void shareQQ(NetShareDataBean data) {
        share(SHARE_MEDIA.QQ, data, false);
    }

    public void shareQZone(NetShareDataBean data) {
        share(SHARE_MEDIA.QZONE, data, false);
    }

    public void shareInventingWeChat(NetShareDataBean data) {
        share(SHARE_MEDIA.WEIXIN, data, true);
    }

    public void shareInventingWeChatMoments(NetShareDataBean data) {
        share(SHARE_MEDIA.WEIXIN_CIRCLE, data, true);
    }

    public void shareInventingQQ(NetShareDataBean data) {
        share(SHARE_MEDIA.QQ, data, true);
    }

    public void shareInventingQZone(NetShareDataBean data) {
        share(SHARE_MEDIA.QZONE, data, true);
    }

    private void share(SHARE_MEDIA platform, NetShareDataBean data, boolean isInventing) {
        // With no activity, payload or inner object, the method returns without sharing and
        // without raising an error.
        if (mActivity == null || data == null || data.obj == null) {
            return;
        }
        String text = data.obj.desc;
        // Example: desc "Hi" and code "AB12" give "Hi AB12"; an empty desc gives just "AB12"; an
        // empty code leaves desc as it is.
        if (isInventing && !ExIs.getInstance().isEmpty(data.obj.invitationCode)) {
            text = (ExIs.getInstance().isEmpty(text) ? "" : text + " ") + data.obj.invitationCode;
        }
        ShareAction action = new ShareAction(mActivity)
                .setPlatform(platform)
                .withTitle(data.obj.title)
                .withText(text)
                .withTargetUrl(data.obj.url);
        // Without an image, only the title, text and link are shared.
        if (!ExIs.getInstance().isEmpty(data.obj.image)) {
            action.withMedia(new UMImage(mActivity, data.obj.image));
        }
        action.share();
    }
}
