/*
 * Lets the signed-in user edit their profile: gender, nickname, birthday, hometown, hobbies, the
 * unit-visibility switch and the portrait. init copies the stored admin user from SSApplication
 * into the widgets and fields, and the click handlers and dialog callbacks then change those
 * fields. Saving runs uploadImage, which uploads a cropped or resized portrait if one was picked
 * and then commit. commit builds a NetUserT and updateData sends it with a PUT; onSuccess writes
 * the result back into the application user and finishes. goBack compares the fields with the
 * stored user and asks for confirmation before discarding changes.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.ible.ExReceiveIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExAndroid;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.google.gson.Gson;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.callback.SSDialogCallback;
import com.selvoza.android.sixsixneighborhoods.callback.SSMyCategoryCallback;
import com.selvoza.android.sixsixneighborhoods.callback.SSMyDataHobbyCallback;
import com.selvoza.android.sixsixneighborhoods.callback.SSOnUploadCallback;
import com.selvoza.android.sixsixneighborhoods.callback.SSProvinceCityCallback;
import com.selvoza.android.sixsixneighborhoods.callback.UploadImageItem;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetHobby;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetImageResult;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetUserHomeTown;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetUserPortrait;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetUserT;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.util.SSAuthValidateUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.util.UploadUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.Bimp;
import com.selvoza.android.sixsixneighborhoods.util.ext.FileUtils;
import com.selvoza.android.sixsixneighborhoods.util.ext.HttpUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.Utility;
import com.selvoza.android.sixsixneighborhoods.widget.SSGenerateDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSMyCategorySelectDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSMyHobbySelectDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSOperationDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSProvinceCitySelectDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;
import com.selvoza.android.sixsixneighborhoods.widget.SSUserIcon;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 我的资料页面
 */
public class MyDataActivity extends SSBaseActivity implements View.OnClickListener, ExNetIble, ExReceiveIble {

    /**
     * Log prefix, also used to build the saved-state key for the camera file.
     */
    public static final String TAG = MyDataActivity.class.getSimpleName();
    /**
     * Opens this screen through the library's activity helper, with no extras.
     */
    public static void start(Activity activity){
        ExActivity.getInstance(activity).start(MyDataActivity.class);
    }
    @ViewInject(R.id.fmu_other_person_information_title)
    private SSTittleBar mMyDataTitle;  //顶部标题

    @ViewInject(R.id.fmu_my_data_male)
    private TextView mTvMyDataMale;
    @ViewInject(R.id.fmu_my_data_female)
    private TextView mTvMyDataFemale;
    @ViewInject(R.id.fmu_my_data_no_view)
    private TextView mTvMyDataNoView;

    @ViewInject(R.id.fmu_my_data_birthday)
    private TextView mTvMyDataBirthday;  //生日控件
    @ViewInject(R.id.fmu_my_data_hometown)
    private TextView mTvMyDataHometown;   //家乡控件
    @ViewInject(R.id.fmu_ll_my_data_hobby)
    private LinearLayout mllMyDataHobby;    //个人爱好布局

    /**
     * Mirrors the user's showUnit flag. It is seeded in init only when the community's unitSwitch
     * is "true", and it is flipped on each tap of the no-view control.
     */
    private boolean switchUnit;

    @ViewInject(R.id.fmu_my_data_circle_icon)
    private SSUserIcon mMyDataPortrait; //用户头像

    @ViewInject(R.id.fmu_my_data_nickname)
    private EditText mTvMyDataNickName; //用户昵称

    //页面控件取值与创建
    private List<NetHobby> myDataHobby = new ArrayList<>();     //我的爱好
    private String date = "";
    private String gender;
    private String province = "";
    private String city = "";

    /**
     * Built fresh by each commit call; onSuccess passes it to updateUserToNetUser once the update
     * request succeeds.
     */
    private NetUserT user;

    /**
     * Created in init and later written by the date picker's onDateSet, so its time always holds
     * the most recently picked birthday.
     */
    private Calendar c;

    /**
     * Initial year, month and day shown by the date picker. month is zero-based as in Calendar;
     * init and layout_birthday overwrite all three.
     */
    private int year; //存放当前日期信息
    private int month;
    private int day;
    private Date date1;

    /**
     * Holds the hobby chips built by setTextView, at most four.
     */
    private TextView[] textViews;
    private TextView textView;

    /**
     * Source image for the portrait upload. It is either the camera output file or the file
     * resolved from a gallery Uri; uploadImage only uploads when it is non-null and exists.
     */
    private File cameraFile;
    /**
     * Bundle key under which the camera file path survives activity recreation.
     */
    private static final String STATE_CAMERA_FILE = TAG + "camera_file";
    /**
     * Set only by the category dialog callback; commit sends it as userPortrait when non-null.
     */
    private NetUserPortrait userPortraitMyCategory;

    /**
     * Hometown taken from the stored user, or from the province/city dialog once the user picks
     * one; commit sends it only when its province and city are both non-null.
     */
    private NetUserHomeTown homeTownMyData;
    /**
     * 更新用户信息的标志
     */
    private static final int WHAT_GET_USER_UPDATE = 1;
    /**
     * 图片上传的标志
     */
    private static final int WHAT_GET_UPLOAD_IMAGE = 2;

    /**
     * Registers this activity as both the network callback (onInitNet/onSuccess/onError) and the
     * broadcast receiver before the base class performs any requests.
     */
    @Override
    protected void exInitBundle() {
        super.exInitBundle();
        initIble(this, this, null);
    }

    @Override
    protected void exInitView() {
        super.exInitView();
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_my_data_information;
    }

    /**
     * Routes the hardware back key through goBack so unsaved edits trigger the confirmation dialog
     * instead of closing immediately.
     */
    @Override
    public void onBackPressed() {
        //这里重写返回方法
        goBack();
    }

    /**
     * Runs after the views are injected; wires the title bar, the click listeners and then init,
     * which fills the widgets from the stored user.
     */
    @Override
    protected void exInitAfter() {

        mMyDataTitle.setTitle(R.string.fmu_my_information, true);
        mMyDataTitle.getBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // The title bar's extra button acts as Save. When there is no network it only shows the
        // error toast; otherwise it shows the progress dialog and starts uploadImage, which falls
        // through to commit when no new picture exists.
        mMyDataTitle.getExt().setText(R.string.person_save);
        mMyDataTitle.getExt().setTextColor(getResources().getColor(R.color.ss_f7744a));
        mMyDataTitle.getExt().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断网络情况，然后上传图片并提交
                if (!HttpUtil.isNetworkAvailable(MyDataActivity.this)) {
                    showHttpErrorToast();
                } else {
                    showCustomDialog();
                    uploadImage();
                }

            }
        });

        if (SSAuthValidateUtil.getInstance().getVAuthStatus() != 2
                && SSAuthValidateUtil.getInstance().getVAuthStatus() == 1) {
        }

        //点击控件设置事件
        mTvMyDataFemale.setOnClickListener(this);
        mTvMyDataMale.setOnClickListener(this);
        mllMyDataHobby.setOnClickListener(this);
        mTvMyDataHometown.setOnClickListener(this);
        mMyDataPortrait.setOnClickListener(this);
        mTvMyDataBirthday.setOnClickListener(this);
        mTvMyDataNoView.setOnClickListener(this);

        // Must run after the listeners are set, because init reads the stored user and builds the
        // hobby views that the hobby layout click relies on.
        init();
    }

    /**
     * Set to true by goBack when any edited field differs from the stored user; decides between
     * showing the discard dialog and finishing directly.
     */
    private boolean isBackPress = false;

    /**
     * Compares each editable value with SSApplication's admin user and finishes at once when
     * nothing changed. Otherwise it shows a dialog whose right button saves (upload then commit)
     * and whose other button discards by finishing.
     */
    private void goBack(){
        hideSoftInput();

        //判断家乡和之前是否相同，不同就设置为不是原来的，true
        if (!ExIs.getInstance().isEmpty(SSApplication.getInstance().getAdminUser().userInfo.homeTown.province.name) &&
                !ExIs.getInstance().isEmpty(SSApplication.getInstance().getAdminUser().userInfo.homeTown.city.name)) {
            // Hometown counts as unchanged only when the displayed text contains both the stored
            // province and city names, e.g. "A  B" matches province "A" and city "B". When the
            // stored names are empty, any non-empty text counts as a change.
            if (mTvMyDataHometown.getText().toString().trim().contains(
                    SSApplication.getInstance().getAdminUser().userInfo.homeTown.province.name)
                    && mTvMyDataHometown.getText().toString().trim().contains(SSApplication.getInstance().getAdminUser().userInfo.homeTown.city.name)){

                    isBackPress = false;
            } else {
                isBackPress = true;
            }
        } else if (!ExIs.getInstance().isEmpty(mTvMyDataHometown.getText().toString().trim())) {
            isBackPress = true;
        }
        //判断是否修改了图片
        if (ispic){
            // ispic is raised by onActivityResult when a camera or gallery picture was chosen,
            // even if the crop was later cancelled.
            isBackPress = true;
        }
        //判断名字有变化的话，也重新生成
        if (!ExIs.getInstance().isEmpty(mTvMyDataNickName.getText().toString().trim())
            && !SSApplication.getInstance().getAdminUser().userInfo.nickName.equals(mTvMyDataNickName.getText().toString().trim())) {

            // A blank nickname is not treated as a change, matching commit, which leaves nickName
            // unset when the field is empty.
            isBackPress = true;
        }
        //判断是否修改了开关，如果是就要重新生成
        if (SSApplication.getInstance().getAdminUser().userInfo.community != null
                && SSApplication.getInstance().getAdminUser().userInfo.community.unitSwitch != null
                && SSApplication.getInstance().getAdminUser().userInfo.community.unitSwitch.equals("true") &&
                SSApplication.getInstance().getAdminUser().userInfo.showUnit != this.switchUnit) {
            // The unit switch is compared only when the community enables it (unitSwitch equal to
            // "true"); otherwise switchUnit never matters.
            isBackPress = true;
        }
        //判断当前性别是否发生了变化
        if (!ExIs.getInstance().isEmpty(gender)) {
            // Any stored gender other than the female string is normalised to the male string
            // before comparing, the same mapping init applies.
            String savedGender = getString(R.string.person_female).equals(SSApplication.getInstance().getAdminUser().userInfo.gender)
                    ? getString(R.string.person_female) : getString(R.string.person_male);
            if (!savedGender.equals(gender)) {
                isBackPress = true;
            }
        }

        //判断生日时间有变化，就重新生成
        if (!date.equals(mTvMyDataBirthday.getText().toString().trim())) {
            // date holds the birthday formatted in init, or "" when none was stored, so picking
            // any date from an empty birthday counts as a change.
            isBackPress = true;
        }

        //判断爱好有变化，就重新生成
        //1.首先从文本中取爱好，如果不为空，那么比较爱好List内容，因为用了for循环，所以会导致多次判断
        if (!(myDataHobby == null)) {
            // Hobbies are compared element by element by value and in order, so the same hobbies
            // in a different order count as a change; a size difference alone is enough.
            if (SSApplication.getInstance().getAdminUser().userInfo.hobbies != null) {
                if (SSApplication.getInstance().getAdminUser().userInfo.hobbies.size() != 0) {

                    //比较内容
                    if (SSApplication.getInstance().getAdminUser().userInfo.hobbies.size() != myDataHobby.size()) {
                        isBackPress = true;
                    } else {
                        for (int i = 0; i < SSApplication.getInstance().getAdminUser().userInfo.hobbies.size(); i++) {
                            if (!SSApplication.getInstance().getAdminUser().userInfo.hobbies.get(i).value.equals(myDataHobby.get(i).value)) {
                                isBackPress = true;
                            }
                        }
                    }
                }
            }
        }

        //如果发生了变化，那么调转编辑对话框，如果没有直接finish
        if (myDataHobby != null && myDataHobby.size() > 0
                && (SSApplication.getInstance().getAdminUser().userInfo.hobbies == null
                || SSApplication.getInstance().getAdminUser().userInfo.hobbies.size() == 0)) {
            // Covers the case the loop above skips: the stored user had no hobbies and the user
            // has now picked some.
            isBackPress = true;
        }
        // Once any check has set the flag it stays true for the rest of this call.
        if (isBackPress) {
            //如果点了返回，直接走这个dialog
            SSGenerateDialog.getInstance().showOperationByBackCancel(mActivity, R.string.my_setting_exit_out,
                    new SSDialogCallback() {
                        @Override
                        public void onClick(int what, Object obj) {
                            // DIALOG_RIGHT means save. The network check runs here as well, so
                            // that going offline while the dialog is open shows a toast instead of
                            // starting a request that cannot complete.
                            if (what == DIALOG_RIGHT) {
                                //这里要加入网络的判断，防止离线后点击无效果
                                if (!HttpUtil.isNetworkAvailable(MyDataActivity.this)) {
                                    showHttpErrorToast();
                                } else {
                                    showCustomDialog();
                                    uploadImage();
                                }
                            } else {
                                finish();
                            }
                        }
                    });
        } else {
            finish();
        }
    }



    @Override
    public Map<String, String> onInitNet(int what) {
        // Both request kinds use the same generated extra parameters; any other what value returns
        // null.
        Map<String, String> params = null;
        switch (what) {
            case WHAT_GET_USER_UPDATE:
            case WHAT_GET_UPLOAD_IMAGE:
                params = SSGenerateNet.getInstance().generateParamExt();
                break;
        }
        return params;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {

        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");

        // An empty body only dismisses the progress dialog, without a toast.
        if (!ExIs.getInstance().isEmpty(result)) {
            // Parses the envelope first; a result.status of 1 is the only success value, and
            // everything else goes to the failure branch, which logs and toasts the server
            // message.
            RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
            if (net != null && net.result.status == 1) {
                switch (what) {
                    case WHAT_GET_USER_UPDATE:
                        // A successful profile update copies the sent NetUserT into the
                        // application's user so that other screens see the new values, then closes
                        // this screen.
                        dissmisCustomDialog();
                        //更新NET_USERINFO
                        SSApplication.getInstance().updateUserToNetUser(user);
                        finish();
                        break;
                    case WHAT_GET_UPLOAD_IMAGE:
                        // net.result is re-serialised with Gson and parsed again as
                        // NetImageResult, because the envelope was parsed against the raw
                        // RequestResult class. uploadStatus then checks its message for "Ok".
                        NetImageResult netImageResult = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.result), NetImageResult.class);
                        uploadStatus(netImageResult.message);
                        break;
                }
            } else {
                dissmisCustomDialog();
                if (net == null) {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
                } else {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                    SSToastUtil.getInstance().showBlackOnTop(this, net.result.message);
                }
            }
        } else {
            dissmisCustomDialog();
        }
    }

    @Override
    public void onError(int what, int statusCode, String message, String userDef) {
        // A failed image post is routed through uploadStatus(null), which dismisses the progress
        // dialog and shows the upload-failure toast without committing the profile.
        switch (what) {
            case WHAT_GET_USER_UPDATE:
                //修改用户信息异常
                dissmisCustomDialog();
                showHttpErrorToast();
                break;
            case WHAT_GET_UPLOAD_IMAGE:
                dismissSelectDialog();
                uploadStatus(null);
                break;
        }
    }

    @Override
    public String[] onInitReceive() {
        // No broadcast actions are registered, so onReceive is never driven by this screen.
        return new String[0];
    }

    @Override
    public void onReceive(Intent intent) {

    }



    //初始化页面
    void init() {

        // Highlights the toggle matching the stored gender; a value equal to neither string leaves
        // both toggles in their layout state.
        if (SSApplication.getInstance().getAdminUser().userInfo.gender.equals(getString(R.string.person_male))) {
            //默认为男性由灰色区域变成高亮显示
            mTvMyDataMale.setBackgroundResource(R.drawable.fmu_my_data_male);
            mTvMyDataMale.setText(getString(R.string.person_male));
            // -1 is the ARGB int 0xFFFFFFFF, so the selected toggle's text becomes white.
            mTvMyDataMale.setTextColor(-1);
            gender = getString(R.string.person_male);
            mTvMyDataFemale.setBackgroundResource(R.drawable.fmu_my_data_grey);
        } else if (SSApplication.getInstance().getAdminUser().userInfo.gender.equals(getString(R.string.person_female))) {
            //默认为女性由灰色区域变成高亮显示
            mTvMyDataFemale.setBackgroundResource(R.drawable.fmu_my_data_female);
            mTvMyDataFemale.setText(getString(R.string.person_female));
            mTvMyDataFemale.setTextColor(-1);
            gender = getString(R.string.person_female);
            mTvMyDataMale.setBackgroundResource(R.drawable.fmu_my_data_grey);
        }

        //从本地数据中取出昵称数据进行显示
        mTvMyDataNickName.setText(SSApplication.getInstance().getAdminUser().userInfo.nickName);
        // The nickname field is shown with focus and cursor disabled, so it cannot take keyboard
        // input from a touch while these flags stay off.
        mTvMyDataNickName.setCursorVisible(false);
        mTvMyDataNickName.setFocusable(false);
        mTvMyDataNickName.setFocusableInTouchMode(false);

        //设置编辑框的字符个数不能超过20个
        mTvMyDataNickName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //监听文字改变
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The return value is ignored; the trimming below always moves the cursor to the
                // end.
                mTvMyDataNickName.getSelectionStart();

                //超过8位二进制的字符按两个字符计算
                char[] chars = s.toString().toCharArray();
                // j counts characters whose code point needs more than 8 binary digits, i.e. above
                // 255. Each of these is weighted as two toward the 20-unit limit.
                int j = 0;
                for (int i = 0; i < chars.length; i++) {
                    if (Integer.toBinaryString(chars[i]).length() > 8) {
                        j++;
                    }
                }
                int len = s.toString().length() + j;
                if (len > 20) {
                    // Drops about half the excess from the end. For example, 12 CJK characters
                    // give len 24 and limit 12 - (5/2) = 10, leaving a weight of 20. If the
                    // dropped characters were single-weight, setText re-enters this watcher and
                    // trims again: 10 CJK plus 2 ASCII goes to 11 characters (weight 21) and then
                    // to 10.
                    int limit = s.toString().length() - (len - 20 + 1) / 2;
                    String str = s.toString();
                    str = str.substring(0, limit);
                    // setText fires afterTextChanged again, which is what lets the trimming
                    // converge; the selection then moves to the end of the shortened text.
                    mTvMyDataNickName.setText(str);
                    mTvMyDataNickName.setSelection(mTvMyDataNickName.getText().toString().length());
                }

            }
        });
        // Defaults for the date picker when no birthday is stored: today, with the day value moved
        // one forward.
        c = Calendar.getInstance();//获取当前日期信息
        //这里需要判断是否生日为空
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH) + 1;
        if (SSApplication.getInstance().getAdminUser().userInfo == null) {
        } else {
            // Normalises gender to exactly the female or male string. The else branch makes any
            // other or null stored value count as male.
            gender = SSApplication.getInstance().getAdminUser().userInfo.gender;
            if (getResources().getString(R.string.person_female).equals(this.gender)) {
                gender = getResources().getString(R.string.person_female);
            } else {
                gender = getResources().getString(R.string.person_male);
            }
            if (ExIs.getInstance().isEmpty(SSApplication.getInstance().getAdminUser().userInfo.birthDate)) {
            } else {

                try {
                    // Parses the stored birthDate with Utility.format and re-formats it, so date
                    // ends up in the same form the widget and goBack compare. A parse failure
                    // leaves date at "" and keeps the picker defaults.
                    date1 = Utility.format.parse(SSApplication.getInstance().getAdminUser().userInfo.birthDate);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date1);
                    year = calendar.get(Calendar.YEAR);
                    month = calendar.get(Calendar.MONTH);
                    day = calendar.get(Calendar.DAY_OF_MONTH);
                    calendar.set(year, month, day);
                    //获取设置的信息
                    final Date date2 = calendar.getTime();
                    //格式化输入
                    date = Utility.format.format(date2);
                    if (!ExIs.getInstance().isEmpty(date)) {
                        mTvMyDataBirthday.setText(date);
                        mTvMyDataBirthday.setBackgroundResource(R.drawable.shape_button_circle_border_e6e6e6);
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // A non-empty stored list becomes up to four chips; otherwise the placeholder prompt
            // with a dropdown arrow is shown.
            if (!ExIs.getInstance().isEmpty(SSApplication.getInstance().getAdminUser().userInfo.hobbies)) {
                setTextView(SSApplication.getInstance().getAdminUser().userInfo.hobbies);
            } else {
                setMyDataHobby();
            }
            // The no-view toggle only appears when the community enables unit display and the user
            // currently hides it; a disabled community switch makes it hidden and unclickable.
            if (SSApplication.getInstance().getAdminUser().userInfo.community != null && SSApplication.getInstance().getAdminUser().userInfo.community.unitSwitch != null) {
                if (SSApplication.getInstance().getAdminUser().userInfo.community.unitSwitch.equals("true")) {
                    if (SSApplication.getInstance().getAdminUser().userInfo.showUnit) {
                        this.switchUnit = true;
                        mTvMyDataNoView.setVisibility(View.GONE);
                    } else {
                        this.switchUnit = false;
                        mTvMyDataNoView.setVisibility(View.VISIBLE);
                        mTvMyDataNoView.setBackgroundResource(R.drawable.fmu_my_data_no_view);
                    }
                } else {

                    //使其不可点击
                    mTvMyDataNoView.setEnabled(false);
                    //设置不可见
                    mTvMyDataNoView.setVisibility(View.GONE);
                    //设置背景
                    mTvMyDataNoView.setBackgroundResource(R.drawable.fmu_my_data_no_view);
                }
            }
            if (!ExIs.getInstance().isEmpty(SSApplication.getInstance().getAdminUser().userInfo.roomNumber)) {

            }
            // Province and city are read from homeTown and its nested objects without null checks,
            // so init expects the stored user to carry them.
            homeTownMyData =  SSApplication.getInstance().getAdminUser().userInfo.homeTown;
            province = homeTownMyData.province.name;
            city = homeTownMyData.city.name;
            // When either name is empty, the text is left as is but province and city are set to
            // the person_beijing string, so the province/city dialog opens on that entry.
            if (ExIs.getInstance().isEmpty(province) || ExIs.getInstance().isEmpty(city)) {
                mTvMyDataHometown.setVisibility(View.VISIBLE);
                mTvMyDataHometown.setBackgroundResource(R.drawable.shape_button_circle_border_f1f1f1);
                this.province = getResources().getString(R.string.person_beijing);
                this.city = getResources().getString(R.string.person_beijing);
            } else {
                if (province.equals(city)) {
                    mTvMyDataHometown.setText(province);
                } else {
                    mTvMyDataHometown.setText(province + "  " + city);
                }
                mTvMyDataHometown.setBackgroundResource(R.drawable.shape_button_circle_border_e6e6e6);

            }
        }

        // Only the first image's URL is used for the portrait, and only when non-empty.
        if (!ExIs.getInstance().isEmpty(SSApplication.getInstance().getAdminUser().userInfo.images)) {
            if (!(ExIs.getInstance().isEmpty(SSApplication.getInstance().getAdminUser().userInfo.images.get(0).imageURL))) {
                mMyDataPortrait.displayImageUserIcon(SSApplication.getInstance().getAdminUser().userInfo.images.get(0).imageURL);
            }
        }
    }

    /**
     * Rebuilds the hobby layout with one chip per hobby. It assigns the list reference to
     * myDataHobby, so after init that field is the same list object as the stored user's hobbies
     * until the dialog supplies a new one.
     */
    private void setTextView(List<NetHobby> hobby) {

        mllMyDataHobby.removeAllViews();
        myDataHobby = hobby;

        //最多显示4个
        int size = 4;
        // Caps the chips at four, e.g. six hobbies show the first four, while myDataHobby still
        // keeps all six for saving.
        if (hobby.size() <= size) {
            size = hobby.size();
        }
        textViews = new TextView[size];
        for (int i = 0; i < size; ++i) {
            textView = new TextView(this);
            // Each chip is 30dp tall with 5dp margins and 12dp side padding; the pixel values come
            // from the library's dip conversion.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, ExConvert.getInstance().getDip2Px(mContext, 30));
            final int margin5 = ExConvert.getInstance().getDip2Px(mContext, 5);
            params.setMargins(margin5, margin5, margin5, margin5);
            textView.setLayoutParams(params);
            textView.setText(myDataHobby.get(i).value);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(ExConvert.getInstance().getDip2Px(mContext, 12), 0, ExConvert.getInstance().getDip2Px(mContext, 12), 0);
            textView.setBackgroundResource(R.drawable.shape_button_hobby_fb714c_border);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.ss_sp_16));
            textView.setTextColor(getResources().getColor(R.color.ss_fb714c));

            textViews[i] = textView;

            mllMyDataHobby.setGravity(Gravity.CENTER);
            mllMyDataHobby.setBackgroundResource(R.drawable.shape_button_circle_border_e6e6e6);
            mllMyDataHobby.addView(textViews[i]);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fmu_my_data_circle_icon:
                // The photo-source dialog reports its take-photo and choose-photo taps back to
                // this onClick, which handles wod_tv_take_photo and wod_tv_get_photo below.
                SSOperationDialog.getInstance().showOperationSelectPhoto(this,this);
                break;

            //点击選擇性別为女性的时候触发
            case R.id.fmu_my_data_female:
                // Selecting one gender sets the other to the grey background and grey text.
                mTvMyDataFemale.setTextColor(-1);
                mTvMyDataFemale.setBackgroundResource(R.drawable.fmu_my_data_female);
                mTvMyDataMale.setBackgroundResource(R.drawable.fmu_my_data_grey);
                mTvMyDataMale.setTextColor(getResources().getColor(R.color.ss_cecece));
                this.gender = getResources().getString(R.string.person_female);
                break;

            //点击選擇性別为男性的时候触发
            case R.id.fmu_my_data_male:
                mTvMyDataMale.setTextColor(-1);
                mTvMyDataMale.setBackgroundResource(R.drawable.fmu_my_data_male);
                mTvMyDataFemale.setBackgroundResource(R.drawable.fmu_my_data_grey);
                mTvMyDataFemale.setTextColor(getResources().getColor(R.color.ss_cecece));
                this.gender = getResources().getString(R.string.person_male);
                break;

            //点击选择生日触发
            case R.id.fmu_my_data_birthday:
                layout_birthday();
                break;

            //点击选择爱好触发
            case R.id.fmu_ll_my_data_hobby:
                //跳转爱好页面
                selectMyDataHobbyDialog();
                break;

            case R.id.fmu_my_data_hometown:
                selectProvinceCityDialog();
                break;

            case R.id.fmu_my_data_no_view:
                // Only flips the flag, without changing the view's look; goBack and commit read
                // the new value.
                this.switchUnit = !this.switchUnit;
                break;

            case R.id.wod_tv_take_photo:

                dismissSelectDialog();
                // Request code 100 marks a camera result in onActivityResult. The file is named
                // after the current time in milliseconds and kept so that onSaveInstanceState can
                // preserve it.
                this.cameraFile = Utility.selectPicFromCamera(getApplication(),System.currentTimeMillis()+"",this, 100);
                break;
            case R.id.wod_tv_get_photo:

                dismissSelectDialog();
                // Request code 101 marks a gallery result, which arrives as a Uri and is resolved
                // by sendPicByUri.
                Utility.selectPicFromLocal(this, 101);
                break;
        }
    }

    /**
     * 消失拍照的选择源选择窗
     */
    private void dismissSelectDialog() {
        // Used both after a source is chosen and on upload failure, so the photo-source dialog is
        // never left open.
        SSOperationDialog.getInstance().dismissSelectPhotoDialog();
    }

    /**
     *  设置生日的dialog
     */
    private void layout_birthday() {
        // Starts the picker on the date currently shown. Text that does not parse, such as the
        // placeholder, falls back to the fixed default date in the catch block.
        try {
            date1 = Utility.format.parse(mTvMyDataBirthday.getText().toString());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date1);

            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.set(year, month, day);
        } catch (ParseException e) {
            e.printStackTrace();
            // Calendar months are zero-based, so 5 here selects the sixth month.
            year = 1986;
            month = 5;
            day = 6;
        }

        //设置最大时间
        Calendar cal = Calendar.getInstance();
        // Adding zero days leaves cal at the current moment, which becomes the picker's maximum
        // date.
        cal.add(Calendar.DATE, 0);

        // The listener's parameters shadow the fields, so picking a date does not update year,
        // month or day; only c and the birthday text change.
        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Writes into c, the Calendar created in init, then formats it with
                // Utility.getDateStr for display; commit later reads this text.
                c.set(year, monthOfYear, dayOfMonth);
                String birthday = Utility.getDateStr(c.getTime());
                mTvMyDataBirthday.setText(birthday);

                //修改背景颜色
                mTvMyDataBirthday.setBackgroundResource(R.drawable.shape_button_circle_border_e6e6e6);
            }
        }, year, month, day);

        //最大时间不能超过今日时间
        datePickerDialog.getDatePicker().setMaxDate(cal.getTimeInMillis());
        // The lower bound comes from SSExtUtil and the upper bound is now, so a future birthday
        // cannot be picked.
        datePickerDialog.getDatePicker().setMinDate(SSExtUtil.getMinTimeInMillis());
        datePickerDialog.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending camera file path, so that a result arriving after the activity is
        // recreated can still find the photo.
        if (cameraFile != null) {
            outState.putString(STATE_CAMERA_FILE, cameraFile.getAbsolutePath());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the path saved above; without it cameraFile would be null and the camera result
        // would be ignored.
        String path = savedInstanceState.getString(STATE_CAMERA_FILE);
        if (path != null) {
            cameraFile = new File(path);
        }
    }

    /**
     * 处理拍照、本地选图和剪辑的结果
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for all three request codes.
        if(resultCode == RESULT_OK) {
            if (requestCode == 100) {
                //拍照
                ispic = true;
                // Cropping only starts when the camera actually wrote the file.
                if (cameraFile != null && cameraFile.exists()) {
                    doCropPhoto(cameraFile);
                }
            } else if (requestCode == 101) {
                //本地
                if (data != null) {
                    // ispic is set as soon as the gallery returns data, before the Uri is resolved
                    // to a file.
                    ispic = true;
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        // The resolved gallery file replaces cameraFile, so uploadImage uploads it
                        // the same way as a camera photo.
                        this.cameraFile = sendPicByUri(selectedImage);
                        if (cameraFile != null) {
                            doCropPhoto(cameraFile);
                        }
                    }
                }
            } else if (requestCode == 102) {
                // Code 102 is the crop result; the cropped image is read back from thumbFile, set
                // in getCropImageIntent, and shown with rounded corners.
                Bitmap bitmap = BitmapFactory.decodeFile(thumbFile.getAbsolutePath());
                if (bitmap != null) {
                    mMyDataPortrait.getUserIconView().setImageBitmap(Utility.getRoundedCornerBitmap(bitmap, 2F));
                }
            }
        }
    }

    /**
     * Opens the category dialog with the given initial and selected values. The chosen portrait is
     * kept for commit, and its gender updates the toggles in the same way init does.
     */
    private void SSMyCategorySelectDialog(String init, String selectStr){
        SSMyCategorySelectDialog myCategorySelectDialog = SSMyCategorySelectDialog.getInstance(this).showSelectDialog();
        myCategorySelectDialog.setItemSelect(init, selectStr, new SSMyCategoryCallback() {

            @Override
            public void onSelect(NetUserPortrait netUserPortrait) {
                userPortraitMyCategory = netUserPortrait;
                // A portrait gender matching neither string leaves the toggles and the gender
                // field unchanged.
                if (userPortraitMyCategory.gender.equals(getString(R.string.person_male))) {

                    mTvMyDataMale.setBackgroundResource(R.drawable.fmu_my_data_male);
                    mTvMyDataMale.setText(getString(R.string.person_male));
                    gender = getString(R.string.person_male);
                    mTvMyDataFemale.setBackgroundResource(R.drawable.fmu_my_data_grey);
                } else if (userPortraitMyCategory.gender.equals(getString(R.string.person_female))) {

                    mTvMyDataFemale.setBackgroundResource(R.drawable.fmu_my_data_female);
                    mTvMyDataFemale.setText(getString(R.string.person_female));
                    gender = getString(R.string.person_female);
                    mTvMyDataMale.setBackgroundResource(R.drawable.fmu_my_data_grey);
                }
            }
        });
    }

    /**
     * Opens the province/city picker preset to the current province and city. A selection replaces
     * homeTownMyData, which commit sends, and shows one name when province equals city or both
     * separated by two spaces.
     */
    private void selectProvinceCityDialog() {
        final SSProvinceCitySelectDialog mMyHobbySelectDialog = SSProvinceCitySelectDialog.getInstance(this).showSelectDialog();
        mMyHobbySelectDialog.setItemSelect(province, city, new SSProvinceCityCallback() {

            @Override
            public void onSelect(NetUserHomeTown netUserHomeTown) {

                // Replacing the object, not editing fields of the stored one, keeps the
                // application user unchanged until the update succeeds.
                homeTownMyData = netUserHomeTown;

                //获取到省市
                province = homeTownMyData.province.name;
                city = homeTownMyData.city.name;
                if (province.equals(city)) {
                    mTvMyDataHometown.setText(province);
                } else {
                    mTvMyDataHometown.setText(province + "  " + city);
                }
                //修改输入框内的文字颜色
                mTvMyDataHometown.setTextColor(getResources().getColor(R.color.ss_333333));
                mTvMyDataHometown.setBackgroundResource(R.drawable.shape_button_circle_border_e6e6e6);
            }
        });
    }

    /**
     * Replaces the hobby layout with a single prompt line plus a down-arrow drawable, and switches
     * to the lighter border that marks an empty field.
     */
    private void setMyDataHobby() {
        mllMyDataHobby.removeAllViews();
        textView = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        textView.setText(getString(R.string.person_my_hobby));
        textView.setTextColor(getResources().getColor(R.color.ss_666666));
        textView.setTextSize(16);
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, ExAndroid.getInstance(mContext).resources().getDrawable(R.drawable.fmu_my_data_down), null);
        final int margin10 = ExConvert.getInstance().getDip2Px(mContext, 10);
        textView.setPadding(0, 0, margin10, 0);
        textView.setSingleLine(true);
        textView.setGravity(Gravity.CENTER);
        mllMyDataHobby.setGravity(Gravity.CENTER);
        mllMyDataHobby.addView(textView);
        mllMyDataHobby.setBackgroundResource(R.drawable.shape_button_circle_border_f1f1f1);
    }

    /**
     * Opens the hobby dialog with the current selection; an empty result brings back the
     * placeholder, and any other result rebuilds the chips.
     */
    private void selectMyDataHobbyDialog() {
        final SSMyHobbySelectDialog mMyHobbySelectDialog = SSMyHobbySelectDialog.getInstance(this).showSelectDialog();
        mMyHobbySelectDialog.setItemSelect(myDataHobby, new SSMyDataHobbyCallback() {
            @Override
            public void onSelect(List<NetHobby> hobby) {
                myDataHobby = hobby;
                if (!ExIs.getInstance().isEmpty(myDataHobby)) {
                    setTextView(myDataHobby);
                } else {
                    setMyDataHobby();
                }
            }
        });
    }

    /**
     * Raised in onActivityResult when a new picture is picked; goBack treats it as an unsaved
     * change.
     */
    private boolean ispic = false;

    /**
     * Crop output file, created in getCropImageIntent at a path derived from the user token;
     * uploadImage uploads it first when it exists.
     */
    File thumbFile;

    /**
     * 上传图片
     */
    public void uploadImage() {
        // Without a picked picture the upload step is skipped and commit runs directly.
        if(cameraFile != null && cameraFile.exists()){

            Bitmap bm = null;
            try {
                // Loads a size-reduced bitmap; on IOException bm stays null and is still passed to
                // saveBitmap2.
                bm = Bimp.revitionImageSize(cameraFile.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
            // If the resized copy exists it is uploaded, otherwise the original camera or gallery
            // file is, so the list holds the crop plus exactly one full image.
            String photoPath = FileUtils.saveBitmap2(bm,cameraFile.getName(),true);
            final File file = new File(photoPath);
            List<File> listFile = new ArrayList<File>();
            if(thumbFile.exists()){
                listFile.add(thumbFile);
            }
            if(file.exists()){
                listFile.add(file);
            }else{
                listFile.add(cameraFile);
            }
            // Upload progress is not shown; the progress dialog opened by the caller stays until a
            // success or failure path dismisses it.
            UploadUtil.getInstance().uploadFiles(mContext, listFile, new SSOnUploadCallback() {

                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onSuccess(List<UploadImageItem> imageUrls) {
                    if(!ExIs.getInstance().isEmpty(imageUrls)){
                        // The returned image URLs are posted to the user-image endpoint with the
                        // user's token; the reply arrives in onSuccess under
                        // WHAT_GET_UPLOAD_IMAGE.
                        String body = SSUserNet.getInstance().getBodyUserSetImages(imageUrls);
                        requestPostByBody(SSUserNet.getInstance().getActionUserSetImages("users/image/<token>/",
                                SSApplication.getInstance().getAdminUser().userInfo.token),
                                body, WHAT_GET_UPLOAD_IMAGE, true);
                    }else{
                        dissmisCustomDialog();
                        dismissSelectDialog();
                        SSToastUtil.getInstance().showBlackOnTop(MyDataActivity.this, R.string.layout_upload_failure);
                    }
                }

                @Override
                public void onFail(String errMessage) {
                    // Both failure paths dismiss the progress and photo-source dialogs and show
                    // the same upload-failure toast, without committing the profile.
                    dissmisCustomDialog();
                    dismissSelectDialog();
                    SSToastUtil.getInstance().showBlackOnTop(MyDataActivity.this, R.string.layout_upload_failure);
                }
            });
        }else{
            commit();
        }
    }

    /**
     * 提交
     */
    public void commit() {
        // Only fields with values are set on the new NetUserT, so empty widgets leave the matching
        // properties unset in the request body.
        user = new NetUserT();
        String nickName = mTvMyDataNickName.getText().toString().trim();
        if (!ExIs.getInstance().isEmpty(nickName)) {
            user.nickName = nickName;
        }
        // showUnit is always sent, even when the community does not enable the unit switch.
        user.showUnit = this.switchUnit;
        // A birthday text of four characters or fewer is not sent, so the placeholder or a partial
        // value leaves birthDate unset.
        if (ExIs.getInstance().isEmpty(mTvMyDataBirthday.getText().toString()) || mTvMyDataBirthday.getText().toString().length() <= 4) {

        } else {
            final String birthday = mTvMyDataBirthday.getText().toString().trim();
            user.birthDate = birthday;
        }
        // The hometown is sent only when both nested province and city objects are present.
        if (!(homeTownMyData == null) && !(homeTownMyData.province == null) && !(homeTownMyData.city == null)) {
            user.homeTown = homeTownMyData;
        }
        if (!ExIs.getInstance().isEmpty(myDataHobby)) {
            user.hobbies = myDataHobby;

        }

        //判断个人头像布局是否进行了更改
        if (!(userPortraitMyCategory == null)) {
            // Set only when the category dialog made a selection during this session.
            user.userPortrait = userPortraitMyCategory;
        }
        //判断性别是否发生了变化
        if (!ExIs.getInstance().isEmpty(gender)) {
            user.gender = gender;
        }
        // Continues straight into the network update; the progress dialog shown by the caller
        // stays open until onSuccess or onError.
        updateData();
    }

    /**
     * 图片上传回调
     *
     * @param response
     */
    public void uploadStatus(String response) {
        // Called with the image-post message, or with null on error; only a non-empty message
        // containing "Ok" goes on to save the profile.
        dissmisCustomDialog();
        if (!ExIs.getInstance().isEmpty(response) && response.contains("Ok")) {
            commit();
        } else {
            dissmisCustomDialog();
            SSToastUtil.getInstance().showBlackOnTop(this,R.string.layout_upload_failure);
        }
    }

    /**
     * 调用图片剪辑接口
     *
     * @param f
     */
    protected void doCropPhoto(File f) {

        // ActivityNotFoundException covers devices where no app handles the crop action; the user
        // gets a toast and no crop result arrives.
        try {
            // 启动gallery去剪辑这个照片
            final Intent intent = getCropImageIntent(Uri.fromFile(f));
            // Request code 102 routes the cropped image back to onActivityResult.
            startActivityForResult(intent, 102);
        } catch (ActivityNotFoundException e) {
            SSToastUtil.getInstance().showRedOnTop(this,getString(R.string.v_commit_not_crop));
        }
    }

    // 剪辑图片
    public Intent getCropImageIntent(Uri photoUri) {
        // Builds the implicit crop intent with a 1:1 aspect ratio and a 400 by 400 output,
        // allowing upscaling of smaller images.
        final Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);//黑边
        // Creating the file up front gives the crop app an existing target at EXTRA_OUTPUT; an
        // IOException is only logged.
        thumbFile = new File(Utility.getThumbImagePath(SSApplication.getInstance().getAdminUser().userInfo.token));
        try {
            thumbFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(thumbFile));
        return intent;
    }

    /**
     * Resolves a gallery Uri to a file path through the DATA column. When the resolver returns no
     * cursor, the Uri's own path is used if that file exists; otherwise a toast is shown and null
     * is returned.
     */
    private File sendPicByUri(Uri selectedImage) {
        File file = null;
        Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
        if (cursor != null) {
            // getColumnIndex returns -1 when the provider has no DATA column; in that case
            // picturePath stays null.
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            String picturePath = null;
            if (cursor.moveToFirst() && columnIndex >= 0) {
                picturePath = cursor.getString(columnIndex);         // 获取索引
            }
            cursor.close();
            // A literal "null" string from the provider is treated the same as a missing path.
            if (picturePath == null || picturePath.equals("null")) {
                SSToastUtil.getInstance().showRedOnTop(this,getString(R.string.v_commit_not_picture));
            } else {
                file = new File(picturePath);
            }
        } else {
            File pathFile = new File(selectedImage.getPath());
            if (!pathFile.exists()) {
                SSToastUtil.getInstance().showRedOnTop(this,getString(R.string.v_commit_not_picture));
            } else {
                file = pathFile;
            }
        }
        return file;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * 更新用户信息接口
     */
    private void updateData() {
        // Sends the profile as a PUT to the update endpoint built from the user's objId and token;
        // the reply arrives as WHAT_GET_USER_UPDATE.
        if (HttpUtil.isNetworkAvailable(this)){
            String body = SSUserNet.getInstance().getBodyUserUpdateData(user);

            requestPutByBody(SSUserNet.getInstance().getUserTUpdateData("users/updateUser/<userId>/<token>/",
                    SSApplication.getInstance().getAdminUser().userInfo.objId,
                    SSApplication.getInstance().getAdminUser().userInfo.token),
                    body, WHAT_GET_USER_UPDATE, true);
        } else {
            // Without a network the screen closes first and the toast is shown after, so the edits
            // are not saved.
            finish();
            showHttpErrorToast();
        }
    }

    /**
     * 显示网络错误提示
     */
    private void showHttpErrorToast(){
        SSToastUtil.getInstance().showBlackOnTop(this,R.string.common_default_net_error);
    }
}
