/*
 * Builds share paths and small request bodies. The share paths substitute the target app, user id
 * and one content id into an action path. One body records a tap on the click-count feature and
 * another reports a location. All bodies are Object-valued maps from generateBody passed to
 * getBodyObjSign. The instance is created lazily on the first getInstance call.
 */
package com.selvoza.android.sixsixneighborhoods.net;

import com.torsano.lib.core.utils.ExIs;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseNet;

import java.util.Map;

/**
 * 返回short network for app
 */
public class SSAppNet extends SSBaseNet {

	public static final String TAG = SSAppNet.class.getSimpleName();

	private static SSAppNet INSTANCE = null;

	/**
	 * 获取全局对象
	 */
	public static SSAppNet getInstance() {
		// The first call creates the instance and later calls reuse it.
		if (INSTANCE == null) {
			INSTANCE = new SSAppNet();
		}
		return INSTANCE;
	}

	/**
	 * 分享邻居APP-Action
	 */
	public String getActionShareApp(String action, String targetApp, String userId) {
		// Replaces <targetApp> first, then <userId>. A placeholder missing from the path is simply
		// skipped.
		return action.replace("<targetApp>", targetApp).replace("<userId>", userId);
    }

	/**
	 * 分享问答-Action
	 */
	public String getActionShareQuestion(String action, String questionId, String targetApp, String userId){
		// Replaces <targetApp>, then <userId>, and fills <questionId> last.
		return action.replace("<targetApp>", targetApp).replace("<userId>", userId).replace("<questionId>", questionId);
	}

    /**
     * 分享邻里活动
     */
    public String getActionShareNeighbourActivity(String action, String activityId, String targetApp, String userId){
        return action.replace("<targetApp>", targetApp).replace("<userId>", userId).replace("<activityId>", activityId);
    }

    /**
     * 分享邻里精选
     */
    public String getActionShareSpecialTopic(String action, String topicId, String targetApp, String userId) {
        // Same pattern as the other share paths, with <topicId> as the content placeholder.
        return action.replace("<targetApp>", targetApp).replace("<userId>", userId).replace("<topicId>", topicId);
    }

    /**
     * 获取点米次数需要的URl
     */
    public String getClickClickUrl(String action, String deviceId) {
        return action.replace("<deviceId>", deviceId);
    }

    /**
     * 提交点米自渲染需要的JSON数据
     */
    public String getBodyClickClick(String userId, int type, int clickSource, String typeDesc) {
        Map<String, Object> map = generateBody();
        map.put("userId", userId);
        map.put("type", type);
        // clickSource is sent only when positive, as text; for example, 5 gives "5". A value of 0
        // or less leaves the key out, while type is always sent as a number.
        if (clickSource > 0) {
            map.put("clickSource", String.valueOf(clickSource));
        }
        if (!ExIs.getInstance().isEmpty(typeDesc)) {
            map.put("typeDesc", typeDesc);
        }
        return getBodyObjSign(map);
    }

    /** 发送LBS的接口的Body */
    public String getBodySendLbs(double lat, double lng, String address) {
        Map<String, Object> map = generateBody();
        // lat and lng go into the body as doubles. address is added only when ExIs reports it
        // non-empty.
        map.put("lat", lat);
        map.put("lng", lng);
        if (!ExIs.getInstance().isEmpty(address)) {
            map.put("address", address);
        }
        return getBodyObjSign(map);
    }
}
