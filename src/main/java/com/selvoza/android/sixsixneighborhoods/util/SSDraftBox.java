/*
 * Keeps the current user's draft posts in memory, restores them from the database and writes them
 * back, and turns drafts into NetQuestion objects for display. One lazily created instance holds
 * two pieces of shared state: the draft list and a cache of converted questions keyed by each
 * draft's md5. loadPubInfo reads the stored rows into the list and then deletes them, so
 * saveDraftList must run later for drafts to be stored again. getDraftList fills the question
 * cache, and removeDraft reads from it.
 */
package com.selvoza.android.sixsixneighborhoods.util;

import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.core.utils.ExMD5;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.db.SSGenerateDB;
import com.selvoza.android.sixsixneighborhoods.entry.TBPublishInfo;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCommunity;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCreateUser;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetImage;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetParentCommList;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetPublishInfo;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetQuestion;
import com.selvoza.android.sixsixneighborhoods.widget.ext.album.bean.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 草稿箱
 */
public class SSDraftBox {
    
    public static final String TAG = SSDraftBox.class.getSimpleName();
    
    /**
     * Drafts held in memory for the current key. addPublishInfo puts new entries at index 0, so
     * they come first. Every lookup, filter and conversion below reads this list.
     */
    private ArrayList<NetPublishInfo> mPublishInfos = new ArrayList<NetPublishInfo>();
    
    /**
     * Maps a draft's md5 to the question built for it by the latest getDraftList call. removeDraft
     * reads from it and drops entries.
     */
    private HashMap<String, NetQuestion> mQuestionCache = new HashMap<String, NetQuestion>();
    
    private static SSDraftBox INSTANCE;
    
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static SSDraftBox getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SSDraftBox();
        }
        return INSTANCE;
    }
    
    /**
     * 加载草稿箱数据对象
     */
    public void loadPubInfo() {
        // Makes sure the list exists before it is cleared.
        getmPublishInfos();
        mPublishInfos.clear();
        try {
            // The storage key is the MD5 of the admin uid joined with the community id, so drafts
            // are kept apart per user and community. addPublishInfo writes the same key into each
            // draft's userId.
            String userName = ExMD5.getInstance().getMD5(SSApplication.getInstance().getAdminUser().uid + SSApplication.getInstance().getCommunityId());
            List<TBPublishInfo> pubLists = SSGenerateDB.getInstance().getTBPublishInfoList(userName);
            if (!ExIs.getInstance().isEmpty(pubLists)) {
                for (TBPublishInfo info : pubLists) {
                    // Each row holds a draft serialized as JSON, which is turned back into a
                    // NetPublishInfo here, in the order the database returns the rows.
                    mPublishInfos.add(ExConvert.getInstance()
                            .getString2Cls(info.getPublishInfo(), NetPublishInfo.class));
                }
            }
            // Stored rows are deleted once read, so from here on the drafts live only in memory.
            // If anything in this block throws, the list may be left partly filled and only a log
            // line is written.
            SSGenerateDB.getInstance().deleteAllPublishInfo(userName);
        } catch (Exception e) {
            ExLog.getInstance().e(TAG, "delete publish info failed!!");
        }
    }
    
    /**
     * 获取发布信息对象集合
     * 
     * @return
     */
    public ArrayList<NetPublishInfo> getmPublishInfos() {
        if (mPublishInfos == null) {
            mPublishInfos = new ArrayList<NetPublishInfo>();
        }
        return mPublishInfos;
    }
    
    /**
     * 获取需要帮助的草稿箱
     * 
     * @return
     */
    public ArrayList<NetPublishInfo> getHelpPublishInfos() {
        return getPublishInfosByType("question");
    }
    
    /**
     * 获取需要资源分享的草稿箱
     * 
     * @return
     */
    public ArrayList<NetPublishInfo> getSharePublishInfos() {
        return getPublishInfosByType("share");
    }
    
    /**
     * 获取需要扯淡的草稿箱
     * 
     * @return
     */
    public ArrayList<NetPublishInfo> getTalkPublishInfos() {
        // This list is filtered by the category value "advertisement".
        return getPublishInfosByType("advertisement");
    }
    
    /**
     * 根据类型获取草稿箱信息对象
     * 
     * @param type 分类
     * @return
     */
    private ArrayList<NetPublishInfo> getPublishInfosByType(String type) {
        // Builds a new list that holds the same draft objects, not copies of them.
        ArrayList<NetPublishInfo> tmpPublishInfos = new ArrayList<NetPublishInfo>();
        
        ArrayList<NetPublishInfo> allPublishInfos = getmPublishInfos();
        for (NetPublishInfo info : allPublishInfos) {
            // Calling equals on the type means a draft with a null category never matches. A draft
            // whose pubContent is null makes the loop throw.
            if (type.equals(info.pubContent.category)) {
                tmpPublishInfos.add(info);
            }
        }
        return tmpPublishInfos;
    }
    
    /**
     * 数据库功能：把草稿列表信息存储到数据库
     */
    public synchronized void saveDraftList() {
        // Does nothing when the list is empty. Otherwise each draft is written on its own.
        if (!ExIs.getInstance().isEmpty(mPublishInfos)) {
            for (NetPublishInfo info : mPublishInfos) {
                savePubListInfoToDB(info);
            }
        }
    }
    
    /**
     * 把草稿列表项保存到数据库
     * 
     * @param sub 草稿项
     */
    private void savePubListInfoToDB(NetPublishInfo sub) {
        if (sub != null) {
            try {
                TBPublishInfo info = new TBPublishInfo();
                
                // The whole draft is stored as JSON. The row carries the owner key, the save time
                // in milliseconds and the draft's md5.
                String json = ExConvert.getInstance().getCls2String(sub);
                info.setUserId(sub.userId);
                info.setPublishInfo(json);
                info.setTs(System.currentTimeMillis());
                info.setMd5(sub.md5);
                
                SSGenerateDB.getInstance().updatePublishInfo(info);
            } catch (Exception e) {
                // A failure is logged for this draft only, so saveDraftList goes on with the next
                // one.
                ExLog.getInstance().e(TAG, "save publish info failed!!");
            }
        }
    }
    
    /**
     * 保存草稿项
     * 
     * @param info
     */
    public synchronized void addPublishInfo(NetPublishInfo info) {
        if (mPublishInfos == null) {
            mPublishInfos = new ArrayList<NetPublishInfo>();
        }
        // Replaces any userId already on the draft with the current storage key, so a draft saved
        // later is filed under the current user and community.
        info.userId = ExMD5.getInstance().getMD5(SSApplication.getInstance().getAdminUser().uid + SSApplication.getInstance().getCommunityId());
        // Duplicates are skipped through NetPublishInfo's equals, and a new draft is inserted at
        // the front.
        if (!mPublishInfos.contains(info)) {
            mPublishInfos.add(0, info);
        }
    }
    

    
    /**
     * 删除草稿箱项
     */
    public synchronized void deletePubListInfo(NetPublishInfo info) {
        if (mPublishInfos != null) {
            mPublishInfos.remove(info);
        }
        try {
            // Passes the draft's userId, the same key loadPubInfo uses, to deleteAllPublishInfo. A
            // null info throws before this point, at info.userId in the call.
            SSGenerateDB.getInstance().deleteAllPublishInfo(info.userId);
        } catch (Exception e) {
            ExLog.getInstance().e(TAG, "delete publish info failed!!");
        }
    }
    
    /**
     * 根据草稿对象解析一个提问对象出来
     * 
     * @param info
     * @return
     */
    public NetQuestion getPublish2Question(NetPublishInfo info) {
        NetQuestion question = null;
        // Any exception, such as a null info, pubContent or admin user info, makes the method
        // return null instead of a half-built question.
        try {
            question = new NetQuestion();
            question.objId = info.md5;
            if (!ExIs.getInstance().isEmpty(info.pubContent.mSelectImages)) {
                question.images = new ArrayList<NetImage>();
                for (ImageItem item : info.pubContent.mSelectImages) {
                    NetImage netImage = new NetImage();
                    if (ExIs.getInstance().isEmpty(item.thumbnailPath)) {
                        netImage.imageURL = "file://" + item.imagePath;
                    } else {
                        netImage.imageURL = "file://" + item.thumbnailPath;
                    }
                    question.images.add(netImage);
                }
            }
            // The author is always the logged-in admin user at the moment of conversion, not a
            // value stored in the draft.
            NetCreateUser createdBy = new NetCreateUser();
            createdBy.nickName = SSApplication.getInstance().getAdminUser().userName;
            createdBy.objId = SSApplication.getInstance().getAdminUser().uid;
            createdBy.images = SSApplication.getInstance().getAdminUser().userInfo.images;
            createdBy.authenticationStatus = SSApplication.getInstance().getAdminUser().userInfo.authenticationStatus;
            createdBy.gender = SSApplication.getInstance().getAdminUser().userInfo.gender;
            createdBy.roomUnit = SSApplication.getInstance().getAdminUser().userInfo.roomUnit;
            createdBy.userType = SSApplication.getInstance().getAdminUser().userInfo.userType;
            createdBy.showUnit = SSApplication.getInstance().getAdminUser().userInfo.showUnit;
            createdBy.userRole = SSApplication.getInstance().getAdminUser().userInfo.userRole;
            question.createdBy = createdBy;
            // When both parent fields are set, the community comes from SSQuestionUtil's parent
            // community. If that lookup returns null, the community is left empty. Otherwise the
            // user's own community is used.
            if (!ExIs.getInstance().isEmpty(info.pubContent.parentCommunity)
                    && !ExIs.getInstance().isEmpty(info.pubContent.parentCity)) {
                question.community = new NetCommunity();
                NetParentCommList pc = SSQuestionUtil.getInstance().getParentComm();
                if (pc != null) {
                    question.community.communityName = pc.parentCommunityName;
                    question.community.objId = pc.parentCommunity;
                }
            } else {
                question.community = SSApplication.getInstance().getAdminUser().userInfo.community;
            }
            question.category = info.pubContent.category;
            question.dateCreated = info.pubContent.dateCreated;
            // The description is rebuilt from the stored convertUlist and nickname list, not read
            // from a single text field.
            question.desc = SSAtStringUtil.getInstance()
                    .getAtStringByNick(info.pubContent.convertUlist,
                            info.pubContent.mNickNameList);
            question.score = info.pubContent.score;
        } catch (Exception e) {
            question = null;
        }
        return question;
    }
    
    /**
     * 根据标示获取对应草稿对象
     * 
     * @param md5
     * @return
     */
    public NetPublishInfo getDraft(String md5) {
        // An empty md5 returns null. Otherwise the list is scanned and the first draft with an
        // equal md5 is returned. A draft with a null md5 makes the scan throw.
        if (!ExIs.getInstance().isEmpty(md5)) {
            for (NetPublishInfo info : mPublishInfos) {
                if (info.md5.equals(md5)) {
                    return info;
                }
            }
        }
        return null;
    }
    
    /**
     * 根据标示删除一个草稿项
     * 
     * @param md5
     */
    public NetQuestion removeDraft(String md5) {
        NetQuestion question = null;
        if (!ExIs.getInstance().isEmpty(md5)) {
            if (mQuestionCache != null) {
                // A question cached by getDraftList is preferred, and its cache entry is removed
                // whether or not it was found.
                question = mQuestionCache.get(md5);
                mQuestionCache.remove(md5);
            }
            NetPublishInfo delInfo = null;
            for (NetPublishInfo info : mPublishInfos) {
                if (info.md5.equals(md5)) {
                    delInfo = info;
                    break;
                }
            }
            if (question == null) {
                // This runs on the same singleton. If no draft matched, delInfo is null and the
                // conversion fails inside its own try, so the result is null and the remove below
                // changes nothing.
                question = SSDraftBox.getInstance().getPublish2Question(delInfo);
            }
            mPublishInfos.remove(delInfo);
        }
        return question;
    }
    
    /**
     * 根据草稿箱的类型获取对应的草稿箱列表
     * 
     * @param publishInfos
     * @param type
     * @return
     */
    public List<NetQuestion> getDraftList(List<NetPublishInfo> publishInfos,
            String type) {
        if(mQuestionCache == null){
            mQuestionCache = new HashMap<String, NetQuestion>();
        }
        // Clearing at the start means only the questions from the latest call stay cached for
        // removeDraft.
        mQuestionCache.clear();
        List<NetQuestion> draftList = new ArrayList<NetQuestion>();
        for (NetPublishInfo info : publishInfos) {
            // Once a draft's md5 has been seen, later drafts with the same md5 are skipped.
            if (!mQuestionCache.containsKey(info.md5)) {
                // "parent" keeps only drafts with both parent community and city set. "own" keeps
                // every draft. Any other type gives an empty list. A failed conversion still adds
                // null to both the cache and the result.
                if ("parent".equals(type)) {
                    if (!ExIs.getInstance().isEmpty(info.pubContent.parentCommunity)
                            && !ExIs.getInstance().isEmpty(info.pubContent.parentCity)) {
                        NetQuestion q = getPublish2Question(info);
                        mQuestionCache.put(info.md5, q);
                        draftList.add(q);
                    }
                }else if("own".equals(type)){
                    NetQuestion q = getPublish2Question(info);
                    mQuestionCache.put(info.md5, q);
                    draftList.add(q);
                }
            }
        }
        return draftList;
    }
    
}
