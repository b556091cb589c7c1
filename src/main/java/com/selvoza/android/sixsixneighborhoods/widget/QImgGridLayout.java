/*
 * Lays out up to six square image thumbnails in a three-column GridLayout and opens
 * DetailImageActivity on a tap. The grid width comes from the screen width minus 40dp, or from
 * setSelfWidth. updateItem reuses existing child ImageViews by index and creates new ones only
 * when needed. The context must be an Activity and the parent must use
 * RelativeLayout.LayoutParams, because both are cast.
 */
package com.selvoza.android.sixsixneighborhoods.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExDevice;
import com.torsano.lib.core.utils.ExIs;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetImage;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.DetailImageActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * QImgGridLayout
 */
public class QImgGridLayout extends GridLayout {

    /**
     * width, itemSize and itemMargin are in pixels. itemSize is fixed into a cell's layout params
     * only when updateItem creates that cell.
     */
    private int width = 0;
    int itemSize = 0;
    int itemMargin = 0;

    public QImgGridLayout(Context context) {
        this(context, null);
    }

    public QImgGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QImgGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // If getDip2Px returns 120 for 40f and 15 for 5f on a 1080-pixel screen, then width is 960
        // and itemSize is (960 - 30) / 3 = 310.
        width = ExDevice.getInstance().getResolutionWidth((Activity) getContext()) - ExConvert.getInstance().getDip2Px(getContext(), 40f);
        itemMargin = ExConvert.getInstance().getDip2Px(getContext(), 5f);
        itemSize = (width - itemMargin * 2) / 3;
    }

    /**
     * Recomputes itemSize for cells created later; cells that already exist keep the size they
     * were given.
     */
    public void setSelfWidth(int width) {
        this.width = width;
        itemSize = (width - itemMargin * 2) / 3;
    }

    /**
     * Rebinds the grid to ims. A null or empty list hides every existing cell, and entries past
     * the sixth are ignored.
     */
    public void updateItem(List<NetImage> ims) {
        final ArrayList<String> urls = new ArrayList();

        //getImage Urls
        if (!ExIs.getInstance().isEmpty(ims)) {
            for (NetImage imageSmall : ims) {
                urls.add(imageSmall.imageURL);
            }
        }

        //set Self width
        RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) getLayoutParams());
        // Casting here throws if the parent is not a RelativeLayout.
        params.width = width;
        params.setMargins(0, 0, 0, 0);
        setLayoutParams(params);

        //添加一个空的方便处理
        if (urls.size() == 4) {
            // With four images the blank entry sits at index 2, so the images fill indices 0, 1, 3
            // and 4: two in the first row and two in the second.
            urls.add(2, "");
        }

        //创建或者更新item
        for (int i = 0; i < 6; i++) {
            // getChildAt returns null past the current child count. Cells are only ever added at
            // the next index, so index i always matches child i.
            ImageView imageView = (ImageView) getChildAt(i);
            if (i >= urls.size()) {
                if (imageView != null) {
                    // GONE drops the cell from the layout, and the placeholder color clears the
                    // old image for later reuse.
                    imageView.setVisibility(GONE);
                    imageView.setImageResource(R.color.ss_image_bg);
                }
            } else {
                if (imageView == null) {
                    imageView = new ImageView(getContext());
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    //添加到父布局
                    GridLayout.LayoutParams gParams = new GridLayout.LayoutParams();
                    gParams.width = itemSize;
                    gParams.height = itemSize;
                    // Only cells after the first column get a left margin, and only cells after
                    // the first row get a top margin. For i = 4, both margins are itemMargin.
                    gParams.setMargins(i % 3 == 0 ? 0 : itemMargin, i < 3 ? 0 : itemMargin, 0, 0);
                    addView(imageView, gParams);
                } else {
                    imageView.setVisibility(VISIBLE);
                }
                final int pos = i;
                String url = SSImageUtil.getInstance().getImageMiddle(urls.get(i));
                if (!ExIs.getInstance().isEmpty(url)) {
                    SSImageUtil.getInstance().displayImageByNoMem(url, imageView, SSImageUtil.getInstance().getImageListener());
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When the blank entry exists, it is removed before launching the
                            // viewer, and later positions shift down by one: a tap on cell 3 opens
                            // image 2, and a tap on cell 4 opens image 3.
                            if (urls.size() == 5 && ExIs.getInstance().isEmpty(urls.get(2))) {
                                ArrayList<String> s = new ArrayList();
                                s.addAll(urls);
                                s.remove(2);
                                DetailImageActivity.start((Activity) getContext(), pos > 2 ? pos - 1 : pos, s);
                            } else {
                                DetailImageActivity.start((Activity) getContext(), pos, urls);
                            }
                        }
                    });
                } else {
                    // INVISIBLE keeps the cell's space in the grid. Removing the listener stops a
                    // click bound for an earlier image from firing.
                    imageView.setVisibility(INVISIBLE);
                    imageView.setOnClickListener(null);
                    imageView.setImageResource(R.color.ss_image_bg);
                }
            }
        }
    }
}
