/*
 * An AlertDialog holding a DatePicker and a TimePicker from one layout, both set from the
 * constructor arguments. Both buttons are routed to onClick. Only the positive button reports
 * values, first to the date callback and then to the time callback, and each callback may be null.
 * updateDate and getDatePicker let callers change or read the date while the dialog exists.
 */
package com.selvoza.android.sixsixneighborhoods.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.selvoza.android.sixsixneighborhoods.R;

/**
 * <p>描述：DateAndTimePickerDialog</p>
 * <p>用途：同时选择日期和时间的弹出框，点击确定后依次回调日期和时间<p>
 */
public class DateAndTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    public static final String TAG = DateAndTimePickerDialog.class.getSimpleName();

    /**
     * 日期选择回调，monthOfYear 从0开始
     */
    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    /**
     * 时间选择回调
     */
    public interface OnTimeSetListener {
        void onTimeSet(TimePicker view, int hourOfDay, int minute);
    }

    private final DatePicker mDatePicker;
    private final TimePicker mTimePicker;
    private final OnDateSetListener mDateCallBack;
    private final OnTimeSetListener mTimeCallBack;

    /**
     * @param context
     * @param dateCallBack  日期回调
     * @param year          年
     * @param monthOfYear   月（从0开始）
     * @param dayOfMonth    日
     * @param timeCallBack  时间回调
     * @param hourOfDay     时
     * @param minute        分
     * @param is24HourView  是否24小时制
     */
    public DateAndTimePickerDialog(Context context, OnDateSetListener dateCallBack,
                                   int year, int monthOfYear, int dayOfMonth,
                                   OnTimeSetListener timeCallBack,
                                   int hourOfDay, int minute, boolean is24HourView) {
        super(context);
        mDateCallBack = dateCallBack;
        mTimeCallBack = timeCallBack;

        // The dialog itself handles both buttons, so onClick must tell them apart by the which
        // value.
        setButton(BUTTON_POSITIVE, context.getString(R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), this);

        // The view is inflated without a parent and set as the dialog body before the pickers are
        // looked up in it.
        View view = LayoutInflater.from(context).inflate(R.layout.widget_date_time_picker_dialog, null);
        setView(view);
        mDatePicker = (DatePicker) view.findViewById(R.id.wdtp_dp_date);
        mTimePicker = (TimePicker) view.findViewById(R.id.wdtp_tp_time);
        // No change listener is passed; values are read only when OK is pressed.
        mDatePicker.init(year, monthOfYear, dayOfMonth, null);
        mTimePicker.setIs24HourView(is24HourView);
        mTimePicker.setCurrentHour(hourOfDay);
        mTimePicker.setCurrentMinute(minute);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE) {
            // Clearing focus commits any value typed into a picker field before the getters read
            // it.
            mDatePicker.clearFocus();
            mTimePicker.clearFocus();
            if (mDateCallBack != null) {
                // The date is reported before the time, so a caller can combine both in the time
                // callback.
                mDateCallBack.onDateSet(mDatePicker, mDatePicker.getYear(),
                        mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
            }
            if (mTimeCallBack != null) {
                mTimeCallBack.onTimeSet(mTimePicker, mTimePicker.getCurrentHour(),
                        mTimePicker.getCurrentMinute());
            }
        }
    }

    /**
     * Exposes the picker so callers can set limits such as min or max dates.
     */
    public DatePicker getDatePicker() {
        return mDatePicker;
    }

    /**
     * 更新日期
     */
    public void updateDate(int year, int monthOfYear, int dayOfMonth) {
        mDatePicker.updateDate(year, monthOfYear, dayOfMonth);
    }
}
