/*
 * Home feed entry that can be either a question or an activity, with a tag, a picture and counters
 * kept as strings.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

public class NetHomeQuestion {

    /**
     * These are the values for activityType; its default of 0 matches neither of them.
     */
    public static final int TYPE_ACTIVITY_GROUP_BUY = 1;
    public static final int TYPE_ACTIVITY_OTHER = 2;

    public String title = "";
    public String desc = "";
    public String category = "";

    public String activityId = "";
    public String questionId = "";

    public CategoryTag categoryTag = new CategoryTag();

    public String pic = "";
    public String praiseCount = "";
    public boolean isPraise;

    /**
     * Tag name and color, both strings; the enclosing field starts with an empty instance.
     */
    public static class CategoryTag {
        public String name = "";
        public String color = "";
    }

    public String createdBy = "";
    public String browserCount = "";
    public String replyCount = "";

    public int activityType;

    public NetHomeQuestion() {
    }
}
