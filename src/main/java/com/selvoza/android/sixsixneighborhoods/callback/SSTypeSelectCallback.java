/*
 * Reports a selected type as an int code through onSelect.
 */
package com.selvoza.android.sixsixneighborhoods.callback;

public interface SSTypeSelectCallback {
    void onSelect(int type);
}
