package com.selvoza.android.sixsixneighborhoods.lib.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.core.utils.ExPerference;
import com.easemob.util.EasyUtils;
import com.igexin.sdk.PushManager;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.message.MsgDynamicFragment;
import com.selvoza.android.sixsixneighborhoods.ui.main.message.MsgNoticeFragment;
import com.selvoza.android.sixsixneighborhoods.ui.main.message.MsgPrivateFragment;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.FragmentQuestionSub;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.FragmentUserMain;
import com.selvoza.android.sixsixneighborhoods.util.SSAuthValidateUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSNoticeUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSQuestionUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个推消息接收
 */
public class GeTuiPushReceiver extends BroadcastReceiver {
    public static final String TAG = GeTuiPushReceiver.class.getSimpleName();

    //系统通知默认图标
    private Bitmap pushIcon = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (null != bundle) {
            ExLog.getInstance().e(TAG + " ====> onReceive action = " + intent.getAction());

            switch (bundle.getInt("action")) {
                case 10001: //透传消息数据
                    String appid = bundle.getString("appid");
                    byte[] payload = bundle.getByteArray("payload");

                    String taskid = bundle.getString("taskid");
                    String messageid = bundle.getString("messageid");

                    ExLog.getInstance().e(TAG + " ====> onReceive taskid = " + taskid + " / messageid = " + messageid + " / appid = " + appid);

                    // 第三方回执调用接口
                    boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                    ExLog.getInstance().e(TAG + " ====> onReceive result = " + "第三方回执接口调用" + (result ? "成功" : "失败"));

                    if (null != payload) {
                        String data = new String(payload);
                        handlePushMsg(context, data);

                        ExLog.getInstance().e(TAG + " ====> onReceive data = " + data);
                    }

                    break;

                case 10002:
                    // 获取ClientID(CID)
                    String cid = bundle.getString("clientid");
                    ExLog.getInstance().e(TAG + " ====> onReceive cid = " + cid);

                    MainActivity.sendBroadcastForGeTuiClient(context, cid);

                    break;

                default:
                    break;
            }
        }
    }

    private void handlePushMsg(Context context, String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject customJson = new JSONObject(data);
                int feature = customJson.getInt("f");
                switch (feature) {
                    case 1:   //邻里圈通知
                    case 2: { //系统消息通知
                        //更新通知状态
                        ExPerference.getInstance(context).putBoolean(
                                feature == 1 ? "neighbor_notice_changed" : "system_notice_changed",
                                true);

                        //发送更新通知Tab
                        if (feature == 1) {
                            MsgDynamicFragment.sendBroadcastNewNotice(context);
                        } else {
                            MsgNoticeFragment.sendBroadcastNewNotice(context);
                        }

                        //发送刷新头像未读消息的广播
                        MainActivity.sendBroadcastUpdateUnreadNum(context, true);

                        //后台运行时，在通知栏提示
                        if (!EasyUtils.isAppRunningForeground(context)) {
                            int type = customJson.getInt("t");
                            if (1 == type) {
                                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                                Notification.Builder builder = new Notification.Builder(context);
                                builder.setSmallIcon(R.drawable.noti_icon);
                                builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                                builder.setAutoCancel(true);

                                //通知跳转
                                Intent intent = new Intent();
                                intent.putExtra(MainActivity.EXTRA_GETUI_NOTICE_DATA, data);
                                intent.putExtra(MainActivity.EXTRA_BUNDLE_START_TYPE, "getTui");
                                intent.setClass(context, MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                PendingIntent contentIntent = PendingIntent.getActivity(context, R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                builder.setContentIntent(contentIntent);

                                //设置title和content
                                if (customJson.getInt("ot") == 8) { //优惠卷通知
                                    builder.setContentTitle(context.getResources().getString(R.string.six_six_coupon));
                                    builder.setContentText(customJson.getString("ds"));
                                } else { //普通通知
                                    builder.setContentTitle(context.getResources().getString(R.string.app_name));
                                    builder.setContentText(customJson.getString("ds"));
                                }

                                //设置大图标
                                if (null == pushIcon || pushIcon.isRecycled()) {
                                    pushIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.launcher);
                                }
                                builder.setLargeIcon(pushIcon);

                                //发送通知
                                Notification notification = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? builder.getNotification() : builder.build();
                                notification.ledARGB = Color.GREEN;
                                notification.ledOnMS = 500;
                                notification.ledOffMS = 1500;
                                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                                nm.notify(R.string.app_name, notification);
                            }
                        }
                        break;
                    }

                    case 3:
                        int vStatus = customJson.getInt("vStatus");

                        //更新状态
                        SSAuthValidateUtil.getInstance().setVAuthStatus(vStatus);

                        //刷新UI
                        FragmentUserMain.sendBroadcastVStatusChanged(context, vStatus);
                        break;

                    case 5: //客服二维码
                        SSNoticeUtil.getInstance().setRealCustomServiceId(customJson.getString("q"));
                        break;

                    case 6: { //消息未读数量
                        boolean isChanged = false;

                        //邻里圈未读消息数量
                        if (!customJson.isNull("badge")) {
                            int undreadNum = customJson.getInt("badge");
                            if (SSNoticeUtil.getInstance().getNeighborUnreadNum() != undreadNum) {
                                SSNoticeUtil.getInstance().setNeighborUnreadNum(undreadNum);
                                ExPerference.getInstance(context).putBoolean("neighbor_notice_changed", true);

                                isChanged = true;
                            }
                        }

                        //系统消息未读数量
                        if (!customJson.isNull("sysMsgNum")) {
                            int undreadNum = customJson.getInt("sysMsgNum");
                            if (SSNoticeUtil.getInstance().getSystemUnreadNum() != undreadNum) {
                                SSNoticeUtil.getInstance().setSystemUnreadNum(undreadNum);
                                ExPerference.getInstance(context).putBoolean("system_notice_changed", true);

                                isChanged = true;
                            }
                        }

                        if (isChanged) {
                            //刷新邻家消息Tab和私信UI
                            MainActivity.sendBroadcastUpdateUnreadNum(context);
                            MsgPrivateFragment.sendBroadcastRefreshUI(context);
                        }

                        break;
                    }

                    case 7: //系统消息通知
                        if (EasyUtils.isAppRunningForeground(context)) {
                            MainActivity.sendBroadcastAlertDialog(context, customJson.getString("ds"), data);
                        }
                        break;

                    case 8: //角色数据更换
                        if (!customJson.isNull("userRole")) {
                            int role = customJson.getInt("userRole");
                            if (SSApplication.getInstance().getAdminUser().userInfo.userRole == null) {
                                SSApplication.getInstance().getAdminUser().userInfo.userRole = new ArrayList<Integer>();
                            }
                            SSApplication.getInstance().getAdminUser().userInfo.userRole.add(role);
                            FragmentUserMain.sendBroadcastRefreshUserRole(context);
                        }
                        break;

                    case 9: //父评论新增通知
                        SSQuestionUtil.getInstance().setParentComm(null);
                        FragmentQuestionSub.sendBroadcastRefreshUI(context, "parent");
                        break;

                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
