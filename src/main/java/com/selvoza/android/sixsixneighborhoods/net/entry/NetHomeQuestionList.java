/*
 * Home feed split into question entries and activity entries, both typed as NetHomeQuestion.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.List;

public class NetHomeQuestionList {

    public List<NetHomeQuestion> questions;
    public List<NetHomeQuestion> activities;

    public NetHomeQuestionList() {
    }
}
