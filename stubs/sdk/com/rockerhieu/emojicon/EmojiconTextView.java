// Stand-in for com.rockerhieu.emojicon.EmojiconTextView (the emojicon library fork the app used,
// not served by any registry). Emoji are plain Unicode text drawn by the system font, so the
// "emoji builder" is the text itself. linkHit tells a click listener that the tap was on a link
// span; LocalLinkMovementMethod sets it and delivers the span's click.
package com.rockerhieu.emojicon;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class EmojiconTextView extends TextView {

    /** true while the current touch is on a link span */
    public boolean linkHit;

    private boolean mUserDef;

    public EmojiconTextView(Context context) {
        super(context);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Marks text the caller has already built with its own spans.
     */
    public void setUserDef(boolean userDef) {
        mUserDef = userDef;
    }

    public boolean isUserDef() {
        return mUserDef;
    }

    /**
     * The text with its emoji ready to show; a null text gives an empty builder.
     */
    public SpannableStringBuilder getEmojiBuilder(CharSequence text) {
        return new SpannableStringBuilder(text == null ? "" : text);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        linkHit = false;
        return super.onTouchEvent(event);
    }

    /**
     * A LinkMovementMethod that clicks the ClickableSpan under the finger and marks the
     * EmojiconTextView's linkHit, and otherwise leaves the touch to the view.
     */
    public static class LocalLinkMovementMethod extends LinkMovementMethod {

        private static LocalLinkMovementMethod sInstance;

        public static LocalLinkMovementMethod getInstance() {
            if (sInstance == null) {
                sInstance = new LocalLinkMovementMethod();
            }
            return sInstance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                Layout layout = widget.getLayout();
                ClickableSpan[] link = new ClickableSpan[0];
                if (layout != null) {
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);
                    link = buffer.getSpans(off, off, ClickableSpan.class);
                }
                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(widget);
                    } else {
                        Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                    }
                    if (widget instanceof EmojiconTextView) {
                        ((EmojiconTextView) widget).linkHit = true;
                    }
                    return true;
                }
                Selection.removeSelection(buffer);
                Touch.onTouchEvent(widget, buffer, event);
                return false;
            }
            return Touch.onTouchEvent(widget, buffer, event);
        }
    }
}
