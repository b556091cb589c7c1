/*
 * Holds a global search result: question and user lists, each with its own integer count.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.List;

public class NetGlobalSearchItem {

    public int userNum;
    public int questionNum;
    public List<NetQuestionItem> questions;
    public List<NetSearchUser> users;

}
