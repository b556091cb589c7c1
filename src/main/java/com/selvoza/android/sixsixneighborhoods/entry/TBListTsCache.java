/*
 * Persistent record, saved through LitePal because it extends DataSupport, that keeps one set of
 * list timestamps for each community id. It covers four categories (all, question, share, talk),
 * and each has a plain value and a Kua value. Callers read and write the values through the
 * getters and setters. reset clears all of them and keeps the same row identity.
 */
package com.selvoza.android.sixsixneighborhoods.entry;

import org.litepal.crud.DataSupport;

public class TBListTsCache extends DataSupport {
    /**
     * Row id that LitePal uses to identify the stored record; reset leaves it unchanged, so a
     * reset object still maps to the same row.
     */
    private long id;
    /**
     * Key that ties this set of timestamps to one community; reset does not clear it.
     */
    private String communityId;
    private long allTs;//全部类型的首部推荐的最近发表的时间戳
    private long allTsKua;//跨界推荐
    private long questionTs;//问题的
    private long questionTsKua;// 跨界
    private long shareTs;//分享
    private long shareTsKua;//跨界推荐
    private long talkTs;//话说
    private long talkTsKua;//跨界推荐

    /**
     * No-argument constructor, so the ORM can build instances by reflection when it reads rows
     * back.
     */
    public TBListTsCache() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCommunityId() {
        return communityId;
    }

    public void setCommunityId(String communityId) {
        this.communityId = communityId;
    }

    public long getAllTs() {
        return allTs;
    }

    public void setAllTs(long allTs) {
        this.allTs = allTs;
    }

    public long getAllTsKua() {
        return allTsKua;
    }

    public void setAllTsKua(long allTsKua) {
        this.allTsKua = allTsKua;
    }

    public long getQuestionTs() {
        return questionTs;
    }

    public void setQuestionTs(long questionTs) {
        this.questionTs = questionTs;
    }

    public long getQuestionTsKua() {
        return questionTsKua;
    }

    public void setQuestionTsKua(long questionTsKua) {
        this.questionTsKua = questionTsKua;
    }

    public long getShareTs() {
        return shareTs;
    }

    public void setShareTs(long shareTs) {
        this.shareTs = shareTs;
    }

    public long getShareTsKua() {
        return shareTsKua;
    }

    public void setShareTsKua(long shareTsKua) {
        this.shareTsKua = shareTsKua;
    }

    public long getTalkTs() {
        return talkTs;
    }

    /**
     * The parameter name differs from the field, but the value is stored in talkTs.
     */
    public void setTalkTs(long talkShare) {
        this.talkTs = talkShare;
    }

    public long getTalkTsKua() {
        return talkTsKua;
    }

    public void setTalkTsKua(long talkShareKua) {
        this.talkTsKua = talkShareKua;
    }

    /**
     * Sets all eight timestamps to 0 in memory only; the stored row changes only once the object
     * is saved again. id and communityId are kept.
     */
    public void reset(){
        this.allTs = 0;
        this.allTsKua = 0;
        this.questionTs = 0;
        this.questionTsKua = 0;
        this.shareTs = 0;
        this.shareTsKua = 0;
        this.talkTs = 0;
        this.talkTsKua =  0;
    }
}
