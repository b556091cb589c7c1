/*
 * Builds the request paths and request bodies for the account flows: login, registration, SMS and
 * voice codes, code checks, password reset, third-party login and phone binding. Each request uses
 * an Action method and, where it has one, a matching Body method. Action methods either return the
 * given path unchanged or substitute placeholders such as <token> or <mobilePhone>. Newer Body
 * methods fill the Object-valued map from generateBody and return getBodyObjSign's string. The
 * older login, register and forgot-password bodies fill the String-valued map from generateParam
 * and return getBodySign's string instead. The only shared state is the lazily created instance.
 */
package com.selvoza.android.sixsixneighborhoods.net;

import com.selvoza.android.sixsixneighborhoods.base.SSBaseNet;

import java.util.Map;

/**
 * 处理所有账号模块的网络请求组合
 * <p>
 * <li/>登录B
 * <li/>注册B
 * <li/>获取短信验证B
 * <li/>核对短信验证B
 * <li/>重置密码B
 * <li/>第三方登录
 * <li/>绑定手机号
 * <li/>设置用户信息B
 * <li/>是否绑定手机号B
 */
public class SSAccountNet extends SSBaseNet {

    public static final String TAG = SSAccountNet.class.getSimpleName();

    /**
     * Created by the first getInstance call. No constructor is declared, so the public default
     * constructor can still create other instances.
     */
    private static SSAccountNet INSTANCE = null;

    /**
     * 获取全局对象
     */
    public static SSAccountNet getInstance() {
        // The first call creates the instance and every later call returns that same object.
        if (INSTANCE == null) {
            INSTANCE = new SSAccountNet();
        }
        return INSTANCE;
    }

    /**
     * 重置密码-Action
     */
    public String getActionRestPwd(String action) {
        // Returns the path as given. Nothing is substituted, so getBodyRestPwd's body has to carry
        // the phone, code and new password.
        return action;
    }

    /**
     * 重置密码-Body
     */
    public String getBodyRestPwd(String mobilePhone, String code, String userPassword) {
        Map<String, Object> map = generateBody();
        map.put("mobilePhone", mobilePhone);
        map.put("code", code);
        map.put("userPassword", userPassword);
        // type   中断找回密码的分类 1注册 2找回密码 3绑定手机
        map.put("type", 2);
        return getBodyObjSign(map);
    }

    /**
     * 第三方登录-Action
     */
    public String getActionLoginThird(String action) {
        return action;
    }

    /**
     * 第三方登录-Body
     */
    public String getBodyLoginThird(String id) {
        Map<String, Object> map = generateBody();
        // The only field added to the generateBody base is the third-party id. It is sent as a
        // plain string, with no platform tag.
        map.put("id", id);
        return getBodyObjSign(map);
    }

    /**
     * 第三方登录绑定手机号新版本-Action
     */
    public String getActionLoginBindPhoneAndCode(String action) {
        return action;
    }

    /**
     * 第三方登录绑定手机号 QQ新版本-Body
     */
    public String getBodyLoginBindPhoneAndCodeByQQ(String mobilePhone, String code, String id) {
        // Sends type 3, the same value the bind-phone code request and code check use. The id and
        // platform go inside a nested thirdParty object, which needs the Object-valued map rather
        // than a String-only one.
        Map<String, Object> map = generateBody();
        map.put("mobilePhone", mobilePhone);
        map.put("code", code);
        // type   中断找回密码的分类 1注册 2找回密码 3绑定手机
        map.put("type", 3);
        AccountThirdParty accountThirdParty = new AccountThirdParty();
        accountThirdParty.id = id;
        // The platform literal is the only difference from getBodyLoginBindPhoneAndCodeByWeChat.
        accountThirdParty.platform = "qq";
        map.put("thirdParty", accountThirdParty);
        return getBodyObjSign(map);
    }

    /**
     * 第三方登录绑定手机号 WeChat新版本-Body
     */
    public String getBodyLoginBindPhoneAndCodeByWeChat(String mobilePhone, String code, String id) {
        Map<String, Object> map = generateBody();
        map.put("mobilePhone", mobilePhone);
        map.put("code", code);
        // type   中断找回密码的分类 1注册 2找回密码 3绑定手机
        map.put("type", 3);
        AccountThirdParty accountThirdParty = new AccountThirdParty();
        accountThirdParty.id = id;
        // Tagged "wechat" here, where the QQ variant sets "qq". Everything else is built the same
        // way.
        accountThirdParty.platform = "wechat";
        map.put("thirdParty", accountThirdParty);
        return getBodyObjSign(map);
    }

    /**
     * 注册-Action
     */
    public String getActionSetPwdAndNickName(String action) {
        return action;
    }

    /**
     * 取得宝宝树用户的用户名-Action
     */
    public String getActionGetBabyTreeUserInfo(String action) {
        return action;
    }

    /**
     * 注册-Body
     */
    public String getBodySetPwdAndNickNameByRegister(String mobilePhone, String userPassword,
            String nickName, String encUserId) {
        // Sends no type field, unlike the code requests. Instead it identifies the user with
        // encUserId next to the phone, password and nickname.
        Map<String, Object> map = generateBody();
        map.put("mobilePhone", mobilePhone);
        map.put("userPassword", userPassword);
        map.put("nickName", nickName);
        map.put("encUserId", encUserId);
        return getBodyObjSign(map);
    }

    /**
     * 宝宝树用户取得手机号-Action
     */
    public String getActionBabyTreeRegisterUserInfo(String mobilePhone) {
        // Builds and returns a body string with mobilePhone, just as the Body methods do. The
        // action path passed in elsewhere is not used here.
        Map<String, Object> map = generateBody();
        map.put("mobilePhone", mobilePhone);
        return getBodyObjSign(map);
    }

    /**
     * 绑定QQ-Body
     */
    public String getBodySetPwdAndNickNameByBindOfQQ(String mobilePhone, String userPassword,
            String nickName, String image, String id) {
        // Sends the same fields as the registration body except encUserId, plus an avatar image
        // and a nested thirdParty object with platform "qq".
        Map<String, Object> map = generateBody();
        map.put("mobilePhone", mobilePhone);
        map.put("userPassword", userPassword);
        map.put("nickName", nickName);
        map.put("image", image);
        AccountThirdParty accountThirdParty = new AccountThirdParty();
        accountThirdParty.id = id;
        accountThirdParty.platform = "qq";
        map.put("thirdParty", accountThirdParty);
        return getBodyObjSign(map);
    }

    /**
     * 绑定WeChat-Body
     */
    public String getBodySetPwdAndNickNameByBindOfWeChat(String mobilePhone, String userPassword,
            String nickName, String image, String id) {
        // Same as the QQ bind body, except that the platform is "wechat".
        Map<String, Object> map = generateBody();
        map.put("mobilePhone", mobilePhone);
        map.put("userPassword", userPassword);
        map.put("nickName", nickName);
        map.put("image", image);
        AccountThirdParty accountThirdParty = new AccountThirdParty();
        accountThirdParty.id = id;
        accountThirdParty.platform = "wechat";
        map.put("thirdParty", accountThirdParty);
        return getBodyObjSign(map);
    }

    /**
     * 检查验证码-Action
     */
    public String getActionCheckPhoneCode(String action) {
        return action;
    }

    /**
     * 检查验证码-Body-注册
     */
    public String getBodyCheckPhoneCodeByRegister(String mobilePhone, String code) {
        Map<String, Object> map = generateBody();
        map.put("mobilePhone", mobilePhone);
        // type   1注册    2找回密码   3绑定手机
        map.put("type", 1);
        map.put("code", code);
        return getBodyObjSign(map);
    }

    /**
     * 检查验证码-Body-找回密码
     */
    public String getBodyCheckPhoneCodeByForgotPwd(String mobilePhone, String code) {
        Map<String, Object> map = generateBody();
        map.put("mobilePhone", mobilePhone);
        // type   1注册    2找回密码   3绑定手机
        map.put("type", 2);
        map.put("code", code);
        return getBodyObjSign(map);
    }

    /**
     * 检查验证码-Body-绑定手机
     */
    public String getBodyCheckPhoneCodeByBind(String mobilePhone, String code) {
        Map<String, Object> map = generateBody();
        map.put("mobilePhone", mobilePhone);
        // type   1注册    2找回密码   3绑定手机
        map.put("type", 3);
        map.put("code", code);
        return getBodyObjSign(map);
    }

    /**
     * 获取语音验证码-Action
     */
    public String getActionGetPhoneVoiceCode(String action) {
        // Returned unchanged. No body builder for voice codes is present, so callers pair this
        // with one of the SMS code bodies or send none.
        return action;
    }

    /**
     * 获取短信验证吗-Action
     */
    public String getActionGetPhoneCode(String action) {
        return action;
    }

    /**
     * 获取短信验证码-Body-注册
     */
    public String getBodyGetPhoneCodeByRegister(String mobilePhone) {
        Map<String, Object> map = generateBody();
        map.put("mobilePhone", mobilePhone);
        // type   1注册    2找回密码   3绑定手机
        map.put("type", 1);
        return getBodyObjSign(map);
    }

    /**
     * 获取短信验证吗-Body-绑定手机
     */
    public String getBodyGetPhoneCodeByBind(String mobilePhone) {
        Map<String, Object> map = generateBody();
        map.put("mobilePhone", mobilePhone);
        // type   1注册    2找回密码   3绑定手机
        map.put("type", 3);
        return getBodyObjSign(map);
    }

    /**
     * 获取短信验证吗-Body-找回密码
     */
    public String getBodyGetPhoneCodeByForgotPwd(String mobilePhone) {
        Map<String, Object> map = generateBody();
        map.put("mobilePhone", mobilePhone);
        // type   1注册    2找回密码   3绑定手机
        map.put("type", 2);
        return getBodyObjSign(map);
    }

    /**
     * 检查手机号用户是否存在
     */
    public String getActionCheckPhoneStatus(String action, String mobilePhone) {
        // Replaces every <mobilePhone> in the path. For example, "user/<mobilePhone>/exist" with
        // "123" gives "user/123/exist". String.replace throws NullPointerException if mobilePhone
        // is null.
        return action.replace("<mobilePhone>", mobilePhone);
    }

    /**
     * ------------------------------------------------------------------------
     * 登录 action
     */
    public String getActionLogin(String action) {
        return action;
    }

    /**
     * 返回登录的网络路径
     */
    public String getActionSignIn(String action, String token) {
        // Each <token> in the path becomes the token. A path without the placeholder comes back
        // unchanged.
        return action.replace("<token>", token);
    }

    /**
     * 返回登录的网络路径
     */
    public String getActionSignInUser(String action, String token) {
        return action.replace("<token>", token);
    }

    /**
     * 返回登录的body参数
     */
    public String getBodyLogin(String mobilePhone, String userPassword) {
        // Built from generateParam's String-valued map and getBodySign, so it can hold only flat
        // string fields, unlike the Object-based bodies above.
        Map<String, String> map = generateParam();
        map.put("mobilePhone", mobilePhone);
        map.put("userPassword", userPassword);
        return getBodySign(map);
    }

    /**
     * 微信授权登录第二部后台供应的action
     */
    public String getActionLoginAuth(String action, String wechatId) {
        // Substitutes the WeChat id into <wechatId>. The matching body is getBodyLoginAuth.
        return action.replace("<wechatId>", wechatId);
    }

    /**
     * 返回微信授权登录第二步的body参数
     */
    public String getBodyLoginAuth(String nickName, String image, String openId, String loginWay) {
        // loginWay is passed through as given. All four values are strings added to the
        // generateParam base.
        Map<String, String> map = generateParam();
        map.put("nickName", nickName);
        map.put("image", image);
        map.put("openId", openId);
        map.put("loginWay", loginWay);
        return getBodySign(map);
    }

    /**
     * ------------------------------------------------------------------------
     * 注册 action
     */
    public String getActionCheckIsRegister(String action, String phone) {
        // The placeholder is <id> even though the value is a phone number. For example,
        // "check/<id>" with "123" gives "check/123".
        return action.replace("<id>", phone);
    }

    public String getActionDoRegister(String action) {
        return action;
    }

    /**
     * Older String-map registration body. It uses verificationCode rather than code and adds an
     * md5 key, unlike getBodySetPwdAndNickNameByRegister.
     */
    public String getBodyDoRegister(String mobilePhone, String userPassword,
            String verificationCode) {
        Map<String, String> map = generateParam();
        map.put("mobilePhone", mobilePhone);
        map.put("userPassword", userPassword);
        map.put("verificationCode", verificationCode);
        map.put("md5", "");
        return getBodySign(map);
    }

    /**
     * ------------------------------------------------------------------------
     * 获取验证码 action
     */
    public String getActionGetCodeForRegister(String action, String mobilePhone) {
        // Fills two placeholders; the flag is fixed to "register". For example,
        // "code/<mobilePhone>/<flag>" with "123" gives "code/123/register".
        return action.replace("<mobilePhone>", mobilePhone).replace("<flag>", "register");
    }

    public String getActionGetCodeForForgetPwd(String action, String mobilePhone) {
        // Same substitution as the register variant, but the flag is "forget".
        return action.replace("<mobilePhone>", mobilePhone).replace("<flag>", "forget");
    }

    /**
     * ------------------------------------------------------------------------
     * 检查token action
     */
    public String getActionCheckToken(String action, String token) {
        return action.replace("<token>", token);
    }

    /**
     * ------------------------------------------------------------------------
     * 忘记密码 action
     */
    public String getActionDoForgetPwd(String action) {
        return action;
    }

    /**
     * Same fields as getBodyDoRegister but without the md5 key.
     */
    public String getBodyDoForgetPwd(String mobilePhone, String userPassword,
            String verificationCode) {
        Map<String, String> map = generateParam();
        map.put("mobilePhone", mobilePhone);
        map.put("userPassword", userPassword);
        map.put("verificationCode", verificationCode);
        return getBodySign(map);
    }

    /**
     * 第三方登录属性
     */
    public static class AccountThirdParty {

        /**
         * Third-party account id, copied from the id argument of the bind and bind-phone bodies.
         */
        public String id;
        /**
         * Set in this class only to "qq" or "wechat".
         */
        public String platform;

    }
}
