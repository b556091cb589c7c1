/*
 * Decodes a chat image message's thumbnail off the main thread, then on the main thread shows it
 * in an ImageView, caches it under its thumbnail path and makes a tap open a full-size image
 * viewer. doInBackground takes seven positional arguments and stores them in fields that
 * onPostExecute and the click listener read later. The thumbnail file is used if it exists.
 * Otherwise a sent message decodes its local full-size file, and a received one asks the chat SDK
 * to fetch the message first. When no bitmap results and the message is marked failed, another
 * fetch starts if a network is available.
 */
package com.selvoza.android.sixsixneighborhoods.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.DensityUtil;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.DetailImageActivity;
import com.selvoza.android.sixsixneighborhoods.util.ext.HttpUtil;

import java.io.File;
import java.util.ArrayList;

public class LoadImageTask extends AsyncTask<Object, Void, Bitmap> {
    /**
     * These fields are only filled when doInBackground runs, so they hold nothing useful until the
     * task has executed.
     */
    private ImageView iv = null;
    String localFullSizePath = null;
    String thumbnailPath = null;
    String remotePath = null;
    EMMessage.ChatType chatType;
    EMMessage message = null;
    Activity activity;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Bitmap doInBackground(Object... args) {
        // execute must get arguments in exactly this order and of these types. A wrong type throws
        // ClassCastException here, and fewer than seven throws ArrayIndexOutOfBoundsException.
        thumbnailPath = (String) args[0];
        localFullSizePath = (String) args[1];
        remotePath = (String) args[2];
        chatType = (EMMessage.ChatType) args[3];
        iv = ((ImageView) args[4]);
        activity = (Activity) args[5];
        message = ((EMMessage) args[6]);
        File file = new File(thumbnailPath);

        // One value bounds both the width and the height of every bitmap decoded below.
        int min = DensityUtil.dip2px(activity, 120);

        final Bitmap image;
        if (file.exists()) {
            image = SSImageUtil.decodeScaleImage(thumbnailPath, min, min);
        } else {
            // Sent messages decode the local full-size path in place of the missing thumbnail.
            // Received messages take the fetch branch.
            if (message.direct == EMMessage.Direct.SEND) {
                image = SSImageUtil.decodeScaleImage(localFullSizePath, min, min);
            } else {
                // Ask the SDK to download the thumbnail, then give it a moment to arrive
                EMChatManager.getInstance().asyncFetchMessage(message);
                try {
                    // The fetch is asynchronous, so the task waits a fixed 800 ms and checks once.
                    // If the thumbnail is still missing, null is returned and nothing is shown. An
                    // interrupt only ends the wait early.
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                }
                file = new File(thumbnailPath);
                if (file.exists()) {
                    image = SSImageUtil.decodeScaleImage(thumbnailPath, min, min);
                } else {
                    image = null;
                }
            }
        }
        return image;
    }

    @Override
    protected void onPostExecute(Bitmap image) {

        if (image != null) {
            iv.setImageBitmap(image);
            // The cache key matches the tag set on the view just below.
            ImageCache.getInstance().put(thumbnailPath, image);

            iv.setClickable(true);
            iv.setTag(thumbnailPath);
            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (thumbnailPath != null) {

                        switch (message.getChatType()) {

                            case Chat:
                                break;
                            case GroupChat:
                                break;
                            case ChatRoom:
                                break;

                            default:
                                break;
                        }

                        // For a single-chat received message, isAcked is set before the read
                        // receipt is sent, so later taps skip the receipt. Group and chat room
                        // messages never send one. A failed receipt is only printed, and isAcked
                        // stays true.
                        if (message != null && message.direct == EMMessage.Direct.RECEIVE && !message.isAcked && message.getChatType() != EMMessage.ChatType.GroupChat
                                && message.getChatType() != EMMessage.ChatType.ChatRoom) {
                            message.isAcked = true;
                            try {
                                EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // A local file wins and is passed as a file URI; otherwise the remote path
                        // is passed. Whether the file existed goes in as the last argument.
                        File file = new File(localFullSizePath);

                        ArrayList<String> urls = new ArrayList<String>();
                        if (file.exists()) {
                            Uri uri = Uri.fromFile(file);
                            urls.add(uri.toString());
                        } else {
                            urls.add(remotePath);
                        }
                        DetailImageActivity.start(activity, 0, urls, file.exists());
                    }
                }
            });

        } else {
            // With no bitmap, only a message already in FAIL status is fetched again, on a new
            // thread, and only when HttpUtil reports a network. The view is left as it was.
            if (message.status == EMMessage.Status.FAIL) {
                if (HttpUtil.isNetworkAvailable(activity)) {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            EMChatManager.getInstance().asyncFetchMessage(message);

                        }
                    }).start();

                }

            }
        }

    }

}
