/*
 * Receives the chosen NetAroundCommunityInfo list through onSumbit, or onBackClicked when the back
 * action is taken instead.
 */
package com.selvoza.android.sixsixneighborhoods.callback;

import com.selvoza.android.sixsixneighborhoods.net.entry.NetAroundCommunityInfo;

import java.util.List;

public interface SSOnCommunityChangeListener {

    void onSumbit(List<NetAroundCommunityInfo> choiceCommunityList);

    void onBackClicked();
}
