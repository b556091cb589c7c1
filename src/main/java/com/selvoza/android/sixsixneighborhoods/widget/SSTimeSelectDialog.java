/*
 * Shows a month, day, hour and minute wheel picker and passes the chosen time, with the current
 * year, to a callback. A static dialog and activity are shared by the single instance. getInstance
 * must run first to build the dialog and record the activity. Next comes showTimeSelect to set the
 * layout, then setTimeSelect to find the wheels and fill them. Until that point, updateTime has no
 * wheels to move. Changing the month reloads the day wheel so its length fits the chosen month in
 * the current year.
 */
package com.selvoza.android.sixsixneighborhoods.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExAndroid;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.ext.widget.wheel.OnWheelChangedListener;
import com.torsano.lib.ext.widget.wheel.WheelView;
import com.torsano.lib.ext.widget.wheel.adapters.ArrayWheelAdapter;
import com.torsano.lib.ext.widget.wheel.adapters.NumericWheelAdapter;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.callback.SSOnTimeSetCallback;

import java.util.Calendar;

/**
 * 时间选择
 */
public class SSTimeSelectDialog {

    /**
     * Static and set to null on dismissal, so the next getInstance builds a new dialog.
     */
    private static Dialog mDialog;
    private static Activity mActivity;
    public static final String TAG = SSTimeSelectDialog.class.getSimpleName();

    /**
     * Wheel indexes except after confirm: the month is 0-based like Calendar.MONTH, and the day
     * and hour are one below their values. mMinute indexes the two-entry minute list.
     */
    private int mSelMonth;
    private int mSelDay;
    private int mHour;
    private int mMinute;

    private TextView mTvCannel;
    private WheelView wvMonth;
    private WheelView wvDay;
    private WheelView wvHour;
    private WheelView wvMinute;

    private static class OperationDialogHolder {
        private static final SSTimeSelectDialog mgr = new SSTimeSelectDialog();
    }

    /**
     * Builds the dialog only when none is held; the activity is replaced on every call and used by
     * the adapters for resources.
     */
    public static SSTimeSelectDialog getInstance(Activity activity) {
        if (mDialog == null) {
            mDialog = new Dialog(activity, R.style.ss_operation_dialog);
            mDialog.setCanceledOnTouchOutside(true);
            Window win = mDialog.getWindow();
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.x = 0;
            params.y = 0;
            win.setAttributes(params);
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mDialog = null;
                }
            });
        }

        mActivity = activity;
        return OperationDialogHolder.mgr;
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    public SSTimeSelectDialog showTimeSelect() {
        // Must follow getInstance, which guarantees mDialog is non-null. The layout is set only if
        // the dialog is not showing yet.
        if (!mDialog.isShowing()) {
            mDialog.setContentView(R.layout.widget_time_select_dialog);
            mDialog.show();
        }

        return OperationDialogHolder.mgr;
    }

    /**
     * 更新指定值
     *
     * @param month
     * @param day
     * @param hour
     * @param minute
     */
    public void updateTime(int month, int day, int hour, int minute) {
        mSelMonth = month;
        mSelDay = day;
        mHour = hour;
        mMinute = minute;

        wvMonth.setCurrentItem(mSelMonth);
        wvDay.setCurrentItem(mSelDay);
        wvHour.setCurrentItem(mHour);
        wvMinute.setCurrentItem(mMinute);
    }

    /**
     * 设置指定时间以及时间被选中后的回调
     *
     * @param month
     * @param day
     * @param hour
     * @param minute
     * @param callback
     */
    public void setTimeSelect(int month, int day, int hour, int minute,
                              final SSOnTimeSetCallback callback) {
        mSelMonth = month;
        // The day and hour wheels both start at 1, so value 1 is index 0. For example, day 15 and
        // hour 9 become indexes 14 and 8.
        mSelDay = day - 1;
        mHour = hour - 1;
        mMinute = minute;

        // These lookups rely on the layout set by showTimeSelect.
        TextView tvCannel = (TextView) mDialog.findViewById(R.id.qtsd_tv_cannel);
        TextView tvSuccess = (TextView) mDialog.findViewById(R.id.qtsd_tv_success);
        wvMonth = (WheelView) mDialog.findViewById(R.id.qtsd_wv_month);
        wvDay = (WheelView) mDialog.findViewById(R.id.qtsd_wv_day);
        wvHour = (WheelView) mDialog.findViewById(R.id.qtsd_wv_hour);
        wvMinute = (WheelView) mDialog.findViewById(R.id.qtsd_wv_minute);

        initView();

        tvCannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tvSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs after dismissal with values read straight from the wheels.
                dismiss();
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);

                mSelMonth = wvMonth.getCurrentItem();
                // The day is capped by the picked month's length in the current year.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                // The day is set to 1 before the month. Otherwise a day such as the 31st would
                // roll the calendar into the following month.
                calendar.set(Calendar.MONTH, mSelMonth);
                int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                // The wheel index plus one is capped at the month length. For example, index 30 in
                // a 30-day month gives min(30, 31) = 30.
                mSelDay = Math.min(maxDays, wvDay.getCurrentItem() + 1);

                // The hour is read from the wheel's text, so index 8 yields "9" and mHour becomes
                // 9, a value rather than an index.
                String hour = ((DateNumericAdapter) wvHour.getViewAdapter()).getItemText(wvHour.getCurrentItem()).toString();
                mHour = Integer.parseInt(hour);
                // The minute index becomes 0 or 30 through the text "00" or "30".
                String minute = ((DateArrayAdapter) wvMinute.getViewAdapter()).getItemText(wvMinute.getCurrentItem()).toString();
                mMinute = Integer.parseInt(minute);
                callback.onTimeSet(year, mSelMonth, mSelDay, mHour, mMinute);
            }
        });
    }

    /**
     * Initialize wheel views
     */
    private void initView() {

        // All four wheels get the same look: five visible rows, the same background and
        // foreground, and a black shadow.
        wvMonth.setVisibleItems(5);
        wvMonth.setWheelBackground(R.drawable.wheel_bg_holo);
        wvMonth.setWheelForeground(R.drawable.wheel_val_holo);
        wvMonth.setShadowColor(0, 0, 0);
        wvDay.setVisibleItems(5);
        wvDay.setWheelBackground(R.drawable.wheel_bg_holo);
        wvDay.setWheelForeground(R.drawable.wheel_val_holo);
        wvDay.setShadowColor(0, 0, 0);
        wvHour.setVisibleItems(5);
        wvHour.setWheelBackground(R.drawable.wheel_bg_holo);
        wvHour.setWheelForeground(R.drawable.wheel_val_holo);
        wvHour.setShadowColor(0, 0, 0);
        wvMinute.setVisibleItems(5);
        wvMinute.setWheelBackground(R.drawable.wheel_bg_holo);
        wvMinute.setWheelForeground(R.drawable.wheel_val_holo);
        wvMinute.setShadowColor(0, 0, 0);

        Calendar calendar = Calendar.getInstance();

        String monthItems[] = new String[]{"一月", "二月", "三月", "四月",
                "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月"};
        // Month names index 0 to 11, so the wheel index is used directly as the Calendar month.
        wvMonth.setViewAdapter(new DateArrayAdapter(mActivity, monthItems, mSelMonth));
        wvMonth.setCurrentItem(mSelMonth);
        wvMonth.addChangingListener(mOnWheelChangedListener);

        // Days are filled after the month wheel is set, so the first load uses the month passed
        // in.
        loadDays(wvMonth, wvDay);
        wvDay.setCurrentItem(mSelDay);

        // The hour wheel runs from 1 to the calendar's largest hour of day, so index i shows hour
        // i+1.
        int maxHour = calendar.getActualMaximum(Calendar.HOUR_OF_DAY);
        wvHour.setViewAdapter(new DateNumericAdapter(mActivity, 1, maxHour, mHour));
        wvHour.setCurrentItem(mHour);


        // Only two minute choices exist; mMinute is an index into these two.
        String minuteItems[] = new String[]{"00", "30"};
        wvMinute.setViewAdapter(new DateArrayAdapter(mActivity, minuteItems, mMinute));
        wvMinute.setCurrentItem(mMinute);
    }

    /**
     * Called on every month change, and rebuilds the day wheel for the new month's length.
     */
    OnWheelChangedListener mOnWheelChangedListener = new OnWheelChangedListener() {

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {

            loadDays(wvMonth, wvDay);
        }
    };

    /**
     * Builds a new day adapter from 1 to the month's length in the current year, then moves to
     * mSelDay with animation. The highlight follows mSelDay, which changes only on confirm or
     * updateTime.
     */
    private void loadDays(WheelView month, WheelView day) {

        Calendar calendar = Calendar.getInstance();
        // The day is set to 1 before the month, so a current day past the new month's end cannot
        // carry the date into the next month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, month.getCurrentItem());
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        // 刷新日
        day.setViewAdapter(new DateNumericAdapter(mActivity, 1, maxDays, mSelDay));
        day.setCurrentItem(mSelDay, true);
    }

    /**
     * 日期
     */
    private class DateNumericAdapter extends NumericWheelAdapter {
        // Index of current item
        int currentItem;
        // Index of item to be highlighted
        int currentValue;


        public DateNumericAdapter(Context context, int minValue, int maxValue,
                                  int current) {
            super(context, minValue, maxValue);
            this.currentValue = current;
            setTextSize(ExConvert.getInstance().getDip2Px(mActivity, 7));
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            // currentItem holds the index last passed to getItem, so this compares the row being
            // drawn with the highlight index.
            if (currentItem == currentValue) {
                view.setTextColor(ExAndroid.getInstance(mActivity).resources()
                        .getColor(R.color.ss_333333));
            } else {
                view.setTextColor(ExAndroid.getInstance(mActivity).resources()
                        .getColor(R.color.ss_999999));
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Records the index being rendered before delegating, so a configureTextView run
            // during that call sees it.
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }

    /**
     * 数组日期
     */
    private class DateArrayAdapter extends ArrayWheelAdapter<String> {
        // Index of current item
        int currentItem;
        // Index of item to be highlighted
        int currentValue;

        /**
         * Constructor
         */
        public DateArrayAdapter(Context context, String[] items, int current) {
            super(context, items);
            this.currentValue = current;
            setTextSize(ExConvert.getInstance().getDip2Px(mActivity, 7));
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            if (currentItem == currentValue) {
                view.setTextColor(ExAndroid.getInstance(mActivity).resources()
                        .getColor(R.color.ss_333333));
            } else {
                view.setTextColor(ExAndroid.getInstance(mActivity).resources()
                        .getColor(R.color.ss_999999));
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Same ordering as in DateNumericAdapter: the index is stored before the library
            // builds and configures the row.
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }

}
