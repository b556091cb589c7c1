/*
 * An index bar that reuses LetterSortView's drawing and touch handling with its own list: a star
 * symbol before "#" and A to Z, 28 entries in all. The parent reads that list through getLetters.
 */
package com.selvoza.android.sixsixneighborhoods.widget.ext;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 字母索引条, 在 # A-Z 之前多一个 ☆ (星标)
 */
public class LetterSortAView extends LetterSortView {

    private static final String[] LETTERS = {"\u2606", "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    public LetterSortAView(Context context) {
        super(context);
    }

    public LetterSortAView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterSortAView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected String[] getLetters() {
        return LETTERS;
    }
}
