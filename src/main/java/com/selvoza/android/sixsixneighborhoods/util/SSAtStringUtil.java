/*
 * Expands mention placeholders of the form @{n} in a comment into visible "@nickname " text, where
 * n indexes a list of users or nicknames. setAtString writes the result into a TextView and can
 * make each mention a blue, non-underlined link that opens that user's profile. getAtString and
 * getAtStringByNick build the same text as a plain String. All three find placeholders the same
 * way: one indexOf per list entry, sort by offset, then copy the text between placeholders in
 * order. The lazily created singleton also holds an InputFilter that rejects emoji input.
 */
package com.selvoza.android.sixsixneighborhoods.util;

import android.app.Activity;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCreateUser;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.PersonInformationActivity;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SSAtStringUtil {
    public static final String TAG = SSAtStringUtil.class.getSimpleName();
    private static SSAtStringUtil INSTANCE;

    public static SSAtStringUtil getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SSAtStringUtil();
        }
        return INSTANCE;
    }

    /**
     * Placeholder template. Index 0 formats to "@{0}" and index 12 to "@{12}", so the key gets
     * longer as the index gains digits.
     */
    private static final String AT_KEY_STR = "@{%1$s}";

    /**
     * If the inserted text contains any character in these ranges, the whole insertion is replaced
     * by an empty result; returning null keeps it as typed. The whole source is scanned, not only
     * start to end.
     */
    InputFilter emojiFilter = new InputFilter() {
        Pattern emoji = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start,
                                   int end, Spanned dest, int dstart, int dend) {

            Matcher emojiMatcher = emoji.matcher(source);

            if (emojiMatcher.find()) {
                return "";
            }
            return null;
        }
    };

    public void setAtString(final Activity activity, String comment, List<NetCreateUser> uList, TextView textView) {

        setAtString(activity, comment, uList, textView, true);
    }

    public void setAtString(final Activity activity, String comment, List<NetCreateUser> uList, TextView textView, boolean isClick) {
        // A null or empty user list shows the comment unchanged.
        if (uList != null && !uList.isEmpty()) {
            int start = 0;
            List<AtIndex> countList = new ArrayList<>(uList.size());

            // Only the first occurrence of each placeholder is found, so a second @{i} for the
            // same user stays as literal text. Example: "hi @{1} and @{0}" with two users gives
            // entries (pos 1, index 3) and (pos 0, index 12).
            for (int i = 0; i < uList.size(); i++) {
                String key = getAtKeyStr(i);
                int at = comment.indexOf(key);

                if (at >= 0) {
                    countList.add(
                            new AtIndex(i, at));
                }
            }

            // Sorting by offset lets the loop copy the comment from left to right; pos then picks
            // the user.
            Collections.sort(countList, new Comparator<AtIndex>() {
                @Override
                public int compare(AtIndex lhs, AtIndex rhs) {
                    return lhs.index > rhs.index ? 1 : (lhs.index < rhs.index ? -1 : 0);
                }
            });
            // With mentions, the view is cleared and then built only by append calls. With none,
            // the raw comment is shown.
            textView.setText(countList.isEmpty() ? comment : null);
            // Continuing the example: append "hi ", then "@" plus user 1's nickname and a space,
            // and start moves to 3+4=7. Next come " and " and user 0's mention. Because that is
            // the last entry, the tail after offset 16 is appended, which is empty here.
            for (int i = 0;i<countList.size() && countList.get(i).index>=0;i++) {
                textView.append(comment.substring(start, countList.get(i).index));
                SpannableString sp = new SpannableString("@" + uList.get(countList.get(i).pos).nickName + " ");
                if (isClick) {
                    ClickableSpan clickSpan = new NoLineClickSpan(activity, uList.get(countList.get(i).pos));
                    // The span covers "@" plus the nickname but not the trailing space.
                    sp.setSpan(clickSpan, 0, uList.get(countList.get(i).pos).nickName.length() + 1,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                textView.append(sp);
                int keyLength = getAtKeyStr(countList.get(i).pos).length();
                start = countList.get(i).index + keyLength;
                if (i == countList.size() - 1) {
                    textView.append(comment.substring(countList.get(i).index + keyLength, comment.length()));
                }
            }
            // The movement method is what lets ClickableSpans receive taps. It is set even when
            // isClick is false.
            textView.setMovementMethod(EmojiconTextView.LocalLinkMovementMethod.getInstance());
        } else {
            textView.setText(comment);
        }
    }

    /**
     * pos is the user-list index. index is that user's character offset in the comment.
     */
    private class AtIndex {
        public AtIndex(int pos, int index) {
            this.pos = pos;
            this.index = index;
        }

        public int pos;
        public int index;
    }

    /**
     * Draws the mention in the light_blue colour without an underline and opens the mentioned
     * user's profile on tap.
     */
    public class NoLineClickSpan extends ClickableSpan {
        private Activity mActivity;
        private NetCreateUser mUser;

        public NoLineClickSpan(Activity activity, NetCreateUser user) {
            mActivity = activity;
            mUser = user;
        }

        /**
         * 更改特殊部分的字体颜色
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(mActivity.getResources().getColor(R.color.light_blue));
            ds.setUnderlineText(false);
        }

        /**
         * 特殊部分的点击事件
         */
        @Override
        public void onClick(View widget) {
            // The widget is made non-clickable before the profile screen starts with the user's
            // objId and userType.
            widget.setClickable(false);
            PersonInformationActivity.start(mActivity, mUser.objId, "", mUser.userType);
        }
    }

    public String getAtString(String comment, List<NetCreateUser> uList) {
        String rc = "";
        if (uList != null && !uList.isEmpty()) {
            int start = 0;
            List<AtIndex> countList = new ArrayList<>(uList.size());

            for (int i = 0; i < uList.size(); i++) {
                String key = getAtKeyStr(i);
                int at = comment.indexOf(key);

                if (at >= 0) {
                    countList.add(
                            new AtIndex(i, at));
                }
            }
            // With no placeholders found, rc becomes the comment and the loop below does nothing.
            // Otherwise rc starts empty and is built piece by piece.
            if (countList.isEmpty()) {
                rc = comment;
            }

            Collections.sort(countList, new Comparator<AtIndex>() {
                @Override
                public int compare(AtIndex lhs, AtIndex rhs) {
                    return lhs.index > rhs.index ? 1 : (lhs.index < rhs.index ? -1 : 0);
                }
            });

            for (int i = 0; i < countList.size() && countList.get(i).index >= 0; i++) {
                rc += comment.substring(start, countList.get(i).index);
                rc += "@" + uList.get(countList.get(i).pos).nickName + " ";
                int keyLength = getAtKeyStr(countList.get(i).pos).length();
                start = countList.get(i).index + keyLength;
                if (i == countList.size() - 1) {
                    rc += comment.substring(countList.get(i).index + keyLength, comment.length());
                }
            }
        } else {
            rc = comment;
        }

        return rc;
    }

    /**
     * Like getAtString, but uList holds the nickname strings themselves, which are inserted as
     * they are.
     */
    public String getAtStringByNick(String comment, List<String> uList) {
        String rc = "";
        if (uList != null && !uList.isEmpty()) {
            int start = 0;
            List<AtIndex> countList = new ArrayList<>(uList.size());

            for (int i = 0; i < uList.size(); i++) {
                String key = getAtKeyStr(i);
                int at = comment.indexOf(key);

                if (at >= 0) {
                    countList.add(
                            new AtIndex(i, at));
                }
            }
            if (countList.isEmpty()) {
                rc = comment;
            }

            Collections.sort(countList, new Comparator<AtIndex>() {
                @Override
                public int compare(AtIndex lhs, AtIndex rhs) {
                    return lhs.index > rhs.index ? 1 : (lhs.index < rhs.index ? -1 : 0);
                }
            });

            for (int i = 0; i < countList.size() && countList.get(i).index >= 0; i++) {
                rc += comment.substring(start, countList.get(i).index);
                rc += "@" + uList.get(countList.get(i).pos) + " ";
                int keyLength = getAtKeyStr(countList.get(i).pos).length();
                start = countList.get(i).index + keyLength;
                if (i == countList.size() - 1) {
                    rc += comment.substring(countList.get(i).index + keyLength, comment.length());
                }
            }
        } else {
            rc = comment;
        }

        return rc;
    }

    /**
     * Builds the placeholder for a list index. Its length is also used to skip past the
     * placeholder in the comment.
     */
    private String getAtKeyStr(int pos) {
        return String.format(AT_KEY_STR, String.valueOf(pos));
    }
}
