/*
 * Receives a date and time as separate year, month, day, hour and minute values.
 */
package com.selvoza.android.sixsixneighborhoods.callback;

public interface SSOnTimeSetCallback {

    void onTimeSet(int year, int month, int day, int hour, int minute);
}
