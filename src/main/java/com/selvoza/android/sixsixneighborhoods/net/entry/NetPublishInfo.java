package com.selvoza.android.sixsixneighborhoods.net.entry;

/**
 * Queued publish job. status moves from STATUS_NOT_SEND (0) to STATUS_SEND_NOW (1), STATUS_SENDING
 * (2) and STATUS_HAS_SENT (3). A new job starts at 0 with an empty NetPubContent.
 */
public class NetPublishInfo {
    /** 未发送 */
    public static final int STATUS_NOT_SEND = 0;
    /** 立即发送 */
    public static final int STATUS_SEND_NOW = 1;
    /** 发送中*/
    public static final int STATUS_SENDING = 2;
    /** 发送完毕*/
    public static final int STATUS_HAS_SENT = 3;

    /** 发送状态 注意取值 {@link #STATUS_NOT_SEND}{@link #STATUS_SEND_NOW}{@link #STATUS_SENDING}{@link #STATUS_HAS_SENT}*/
    public int status = STATUS_NOT_SEND;
    /** 发布的内容*/
    public NetPubContent pubContent = new NetPubContent();
    /** 图片md5*/
    public String md5;
    /** userId*/
    public String userId;
}
