/*
 * Defines the colors and top offset of a Crouton banner, with eight presets in two families. The
 * plain styles sit 48 dp down, below a title bar, and the _TOP styles sit at the very top. Builder
 * collects the values, and build() copies them into an immutable Style.
 */
package com.torsano.lib.ext.crouton;

import android.graphics.Color;

/**
 * Crouton 的样式(背景色、文字颜色、顶部间距)
 */
public class Style {

    /** 标题栏高度(dp)：普通样式显示在标题栏下方，_TOP 样式显示在最顶部 */
    private static final int TITLE_BAR_DIP = 48;

    private static final int BLACK = 0xff000000;
    private static final int GREEN = 0xff7ed321;
    private static final int RED = 0xffd0021b;
    private static final int ORANGE = 0xfffb714c;

    /**
     * Only presets declared in this class can set a dp margin, since setTopMarginDip is private.
     */
    public static final Style STYLE_BLACK = new Builder().setBackgroundColorValue(BLACK).setTopMarginDip(TITLE_BAR_DIP).build();
    public static final Style STYLE_GREEN = new Builder().setBackgroundColorValue(GREEN).setTopMarginDip(TITLE_BAR_DIP).build();
    public static final Style STYLE_RED = new Builder().setBackgroundColorValue(RED).setTopMarginDip(TITLE_BAR_DIP).build();
    public static final Style STYLE_ORANGE = new Builder().setBackgroundColorValue(ORANGE).setTopMarginDip(TITLE_BAR_DIP).build();

    /**
     * No margin is set here, so both margins stay 0 and the banner sits flush with the top.
     */
    public static final Style STYLE_BLACK_TOP = new Builder().setBackgroundColorValue(BLACK).build();
    public static final Style STYLE_GREEN_TOP = new Builder().setBackgroundColorValue(GREEN).build();
    public static final Style STYLE_RED_TOP = new Builder().setBackgroundColorValue(RED).build();
    public static final Style STYLE_ORANGE_TOP = new Builder().setBackgroundColorValue(ORANGE).build();

    /** 背景色 */
    final int backgroundColorValue;
    /** 文字颜色 */
    final int textColorValue;
    /** 顶部间距(像素) */
    final int topMarginPixels;
    /** 顶部间距(dp，显示时换算成像素后与topMarginPixels相加) */
    final int topMarginDip;

    /**
     * Values are copied out, so later changes to the Builder do not alter a Style already built.
     */
    private Style(Builder builder) {
        backgroundColorValue = builder.backgroundColorValue;
        textColorValue = builder.textColorValue;
        topMarginPixels = builder.topMarginPixels;
        topMarginDip = builder.topMarginDip;
    }

    /**
     * Style 构造器
     */
    public static class Builder {
        private int backgroundColorValue = BLACK;
        /**
         * There is no setter for the text color, so every Style gets white text.
         */
        private int textColorValue = Color.WHITE;
        private int topMarginPixels;
        private int topMarginDip;

        /**
         * @param backgroundColorValue 背景色(ARGB)
         */
        public Builder setBackgroundColorValue(int backgroundColorValue) {
            this.backgroundColorValue = backgroundColorValue;
            return this;
        }

        /**
         * @param topMarginPixels 距顶部的间距(像素)
         */
        public Builder setTopMarginPixels(int topMarginPixels) {
            // Added to the dp margin at show time. On a builder used outside this class the dp
            // part stays 0, so this value is the whole offset.
            this.topMarginPixels = topMarginPixels;
            return this;
        }

        private Builder setTopMarginDip(int topMarginDip) {
            this.topMarginDip = topMarginDip;
            return this;
        }

        public Style build() {
            return new Style(this);
        }
    }
}
