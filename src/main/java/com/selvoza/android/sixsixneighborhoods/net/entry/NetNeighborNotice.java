/*
 * Neighbor notification with sender and receiver profiles, a category, content details, a creation
 * date and a read flag.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.List;

public class NetNeighborNotice {

    /**
     * Both user fields start as empty FromUser objects.
     */
    public FromUser fromUser = new FromUser();
    public FromUser toUser = new FromUser();
    public String objId = "";
    public String category = "";
    public Content content = new Content();
    public String dateCreated = "";
    /**
     * This is a boxed Boolean, so it can be null when no value was set, unlike the primitive flags
     * elsewhere.
     */
    public Boolean readFlag;

    public NetNeighborNotice() {
    }

    public static class Content {

        public String contentId = "";
        public String title = "";
        public String replyDesc = "";
        public String questionDesc = "";

        public String questionCreatedBy = "";
        public String contentType = "";
        public int wantType;    //想要多少积分，需要规则确定
        public String url = "";    //想要发红包的url
        public String mapId = "";    // 每个peerMap状态
    }

    /**
     * Used for both fromUser and toUser; its images are NetMyImage, not NetImage.
     */
    public static class FromUser {

        public String objId = "";
        public String nickName = "";
        public String userType = "";
        public String roomUnit = "";
        public boolean authenticationStatus;
        public List<NetMyImage> images;

        public FromUser() {
        }
    }
}
