/*
 * Reports the selected NetHobby entries as one list through onSelect.
 */
package com.selvoza.android.sixsixneighborhoods.callback;

import com.selvoza.android.sixsixneighborhoods.net.entry.NetHobby;

import java.util.List;

public interface SSMyDataHobbyCallback {

    void onSelect(List<NetHobby> dataList);
}
