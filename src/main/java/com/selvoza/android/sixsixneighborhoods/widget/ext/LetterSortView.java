/*
 * A vertical index bar that splits its padded height equally among the getLetters entries, draws
 * each entry centred in its slot and maps the touch's Y position to a slot. While a finger is down
 * or moving, the bar tints its background. Each time the touched slot changes, it highlights that
 * entry, calls the listener and shows the entry in the optional TextView. Up or cancel clears the
 * highlight, removes the tint and hides the TextView. A subclass changes the list by overriding
 * getLetters.
 */
package com.selvoza.android.sixsixneighborhoods.widget.ext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 字母索引条: 竖排 # A-Z, 按下或滑过时回调所触字母, 并在中间的TextView中显示
 */
public class LetterSortView extends View {

    /**
     * 触摸的字母改变
     */
    public interface OnLetterChangedListener {
        void onLetterChanged(String s);
    }

    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private OnLetterChangedListener mListener;
    private TextView mTextView;
    /**
     * The highlighted slot index, or -1 when nothing is touched.
     */
    private int mChoose = -1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LetterSortView(Context context) {
        super(context);
    }

    public LetterSortView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterSortView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 索引条上的字母, 从上到下
     */
    protected String[] getLetters() {
        return LETTERS;
    }

    /**
     * 触摸时显示当前字母的TextView (松开后隐藏)
     */
    public void setTextView(TextView textView) {
        mTextView = textView;
    }

    public void setOnLetterChangedListener(OnLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String[] letters = getLetters();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int width = getWidth();
        float singleHeight = height / (float) letters.length;
        // The text size is 80% of the smaller of the slot height and the view width. For example,
        // 540px of height over 27 entries gives 20px slots; with a 40px width, the size is 16.
        mPaint.setTextSize(Math.min(singleHeight * 0.8f, width * 0.8f));
        mPaint.setTypeface(Typeface.DEFAULT);
        for (int i = 0; i < letters.length; i++) {
            mPaint.setColor(i == mChoose ? 0xFFF7744A : Color.GRAY);
            mPaint.setFakeBoldText(i == mChoose);
            float x = width / 2f - mPaint.measureText(letters[i]) / 2f;
            // The baseline is set so the text sits centred vertically in its slot.
            float y = getPaddingTop() + singleHeight * i + singleHeight / 2f
                    - (mPaint.descent() + mPaint.ascent()) / 2f;
            canvas.drawText(letters[i], x, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        String[] letters = getLetters();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // For example, with height 540, 27 entries, no padding and y = 100, the index is 100 / 540
        // * 27 = 5, which is "E". The cast truncates towards zero, so a point just above the top,
        // such as -0.25, becomes 0. A view with no height gives -1.
        int index = height <= 0 ? -1 : (int) ((event.getY() - getPaddingTop()) / height * letters.length);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mChoose = -1;
                setBackgroundColor(Color.TRANSPARENT);
                if (mTextView != null) {
                    mTextView.setVisibility(View.INVISIBLE);
                }
                invalidate();
                break;
            default:
                // The tint is applied on every down and move event, even when the slot has not
                // changed.
                setBackgroundColor(0x22000000);
                // Callbacks fire only when the slot changes, so sliding within one slot does not
                // repeat them; an index outside the list keeps the previous choice.
                if (index != mChoose && index >= 0 && index < letters.length) {
                    mChoose = index;
                    if (mListener != null) {
                        mListener.onLetterChanged(letters[index]);
                    }
                    if (mTextView != null) {
                        mTextView.setText(letters[index]);
                        mTextView.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                break;
        }
        // The view always returns true, so it keeps getting the move and up events of a gesture
        // that starts on it.
        return true;
    }
}
