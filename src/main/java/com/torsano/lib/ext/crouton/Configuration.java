/*
 * Holds how long a Crouton stays on screen; it is built through Builder and read by Crouton.show
 * to schedule the removal.
 */
package com.torsano.lib.ext.crouton;

/**
 * Crouton 的显示配置(显示时长)
 */
public class Configuration {

    /** 一直显示，直到被点击或取消 */
    public static final int DURATION_INFINITE = -1;
    /** 短时间显示 */
    public static final int DURATION_SHORT = 3000;
    /** 长时间显示 */
    public static final int DURATION_LONG = 5000;

    /** 默认配置 */
    public static final Configuration DEFAULT = new Builder().build();

    /** 显示时长(毫秒) */
    final int durationInMilliseconds;

    private Configuration(Builder builder) {
        durationInMilliseconds = builder.durationInMilliseconds;
    }

    /**
     * Configuration 构造器
     */
    public static class Builder {
        /**
         * Starts at DURATION_SHORT, so build() without setDuration gives the same 3000 ms as
         * DEFAULT.
         */
        private int durationInMilliseconds = DURATION_SHORT;

        /**
         * @param duration 显示时长(毫秒)，{@link #DURATION_INFINITE} 为一直显示
         */
        public Builder setDuration(int duration) {
            // Any value except DURATION_INFINITE is used as the removal delay in milliseconds.
            durationInMilliseconds = duration;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
