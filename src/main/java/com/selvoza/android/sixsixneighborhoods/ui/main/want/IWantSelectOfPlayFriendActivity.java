/*
 * Lets the user choose a child's sex and birth date, then hands both to IWantResultActivity.
 * exInitAfter prefills from the signed-in user's stored child and clamps the date to no earlier
 * than 1995-01-01. The date picker in checkBirthday is bounded by that same date and today, and it
 * updates the shared mCalendar. The confirm click reads the checked radio button and formats
 * mCalendar as the birth date.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.want;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.ible.ExReceiveIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetChildren;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.util.ext.Utility;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * 想找玩伴---选择小孩信息界面
 *
 */
public class IWantSelectOfPlayFriendActivity extends SSBaseActivity implements
        ExNetIble, ExReceiveIble, View.OnClickListener {

    public static final String TAG = IWantSelectOfPlayFriendActivity.class.getSimpleName();

    @ViewInject(R.id.ais_title_bar)
    SSTittleBar mTitleBar;

    @ViewInject(R.id.ais_rb_boy_btn)
    private RadioButton mBoyBtn;//男孩按键
    @ViewInject(R.id.ais_rb_girl_btn)
    private RadioButton mGirlBtn;//女孩按键
    @ViewInject(R.id.ais_tv_age_select)
    private TextView mAgeInput;   //小孩年龄
    @ViewInject(R.id.ais_tv_ok_btn)
    private TextView mCommitBtn;//确定按钮

    /**
     * Chosen birth date, shared by the prefill, the picker callback and the confirm click; it also
     * gives the picker its opening date.
     */
    private Calendar mCalendar;

    public static void start(Activity activity) {
        Bundle bundle = new Bundle();
        ExActivity.getInstance(activity)
                .start(IWantSelectOfPlayFriendActivity.class, bundle);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_iwant_select_play_friend;
    }

    @Override
    protected void exInitBundle() {

    }

    @Override
    protected void exInitView() {
        mTitleBar.setTitle(R.string.want_find_friends, true);
        mTitleBar.getExt().setBackgroundResource(R.drawable.back_home);
        mTitleBar.getExt().setVisibility(View.VISIBLE);
        mTitleBar.getExt().setOnClickListener(this);

        mAgeInput.setOnClickListener(this);
        mCommitBtn.setOnClickListener(this);

        // Highlights the checked radio button and restores the normal color on the unchecked one;
        // because it is registered here, a later check such as the prefill's is colored too.
        CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    buttonView.setTextColor(getResources().getColor(R.color.ss_fb714c));
                }else{
                    buttonView.setTextColor(getResources().getColor(R.color.ss_want_content_color));
                }
            }
        };

        mBoyBtn.setOnCheckedChangeListener(changeListener);
        mGirlBtn.setOnCheckedChangeListener(changeListener);

    }


    @Override
    protected void exInitAfter() {

        NetChildren children = SSApplication.getInstance().getAdminUser().userInfo.children;

        mCalendar = Calendar.getInstance();
        // Only the exact string 女 selects girl; any other value, including null, selects boy.
        if ("女".equals(children.gender)) {
            mGirlBtn.setChecked(true);
        } else {
            mBoyBtn.setChecked(true);
        }

        String age = children.birthday;
        // An empty birthday falls back to 2010-01-01, so the field still gets a date.
        if (ExIs.getInstance().isEmpty(age)) age =  "2010-01-01";
        Date date = Utility.getDateFormStr(age);
        // If parsing gives null, mCalendar stays at the current time, and neither the label nor
        // the confirm button changes here.
        if(date != null) {
            Date d1  = Utility.getDateFormStr("1995-01-01");
            // Clamps to the picker's minimum: a stored 1990-05-03 is shown and used as 1995-01-01.
            if (date.before(d1)) date = d1;
            mCalendar.setTime(date);

            //激活确定按键
            mCommitBtn.setEnabled(true);
            //改变确定按键的颜色
            mCommitBtn.setBackgroundColor(getResources().getColor(R.color.ss_fb714c));

            mAgeInput.setText(Utility.getDateStr(date));
            mAgeInput.setTextColor(getResources().getColor(R.color.ss_want_content_color));
        }

    }

    @Override
    public Map<String, String> onInitNet(int what) {
        return null;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {

    }

    @Override
    public void onError(int what, int statusCode, String message, String userDef) {

    }

    @Override
    public String[] onInitReceive() {
        return new String[0];
    }

    @Override
    public void onReceive(Intent intent) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pub_tv_ext://返回首页
                MainActivity.startNew(mActivity);
                break;
            case R.id.ais_tv_age_select://小孩selsect
                checkBirthday();
                break;
            case R.id.ais_tv_ok_btn://点击确定
                // Sex comes from whichever radio button is checked, and with neither checked the
                // click does nothing. The date sent is mCalendar, formatted the same way as the
                // label.
                String sex;
                if(mBoyBtn.isChecked()){
                    sex = "男";
                }else if(mGirlBtn.isChecked()){
                    sex = "女";
                }else {
                    break;
                }
                IWantResultActivity.startByFriend(IWantSelectOfPlayFriendActivity.this,
                        sex, Utility.getDateStr(mCalendar.getTime()));
                break;
        }
    }

    /**
     * Opens a date picker on mCalendar's date, limited to the range from 1995-01-01 to the current
     * moment, which matches the clamp in exInitAfter.
     */
    private void checkBirthday() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 0);
        DatePickerDialog dialog = new DatePickerDialog(IWantSelectOfPlayFriendActivity.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view,int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker and Calendar both count months from zero, so monthOfYear
                        // passes through unchanged; mCalendar keeps its time of day.
                        mCalendar.set(year, monthOfYear, dayOfMonth);

                        String mBirthDay = Utility.getDateStr(mCalendar.getTime());
                        mAgeInput.setText(mBirthDay);
                        mAgeInput.setTextColor(getResources().getColor(R.color.ss_want_content_color));
                        //激活确定按键
                        mCommitBtn.setEnabled(true);
                        //改变确定按键的颜色
                        mCommitBtn.setBackgroundColor(getResources().getColor(R.color.ss_fb714c));
                    }
                },
                mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));

        dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());

        // If setting the lower bound fails, it is skipped, and the dialog still shows with only
        // the upper bound.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
        try {
            Date date = df.parse("1995-01-01");
            dialog.getDatePicker().setMinDate(date.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
        dialog.show();
    }
}
