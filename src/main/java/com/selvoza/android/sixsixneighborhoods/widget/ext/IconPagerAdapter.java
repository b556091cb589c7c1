package com.selvoza.android.sixsixneighborhoods.widget.ext;

/**
 * A PagerAdapter implementing this satisfies getCount with its own method.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at index
     * @param index the page index
     * @return the icon
     */
    int getIconResId(int index);

    // From PagerAdapter
    int getCount();
}
