/*
 * Binds points-mall products to rows showing the description, name, point price and image, with an
 * exchange button styled by whether the user can afford the item. As with the list it reads,
 * setList must be called before use. For each row, getView reads the user's score from preferences
 * under my_user_score and compares it with the product price to pick the button's look. On click,
 * when the score is enough, the button opens IntegralExchangeActivity with the price and id passed
 * as strings.
 */
package com.selvoza.android.sixsixneighborhoods.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExAndroid;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExPerference;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetIntegralMall;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.IntegralExchangeActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;

import java.util.List;

public class ProductListAdapter extends BaseAdapter {

    private Context context;
    private List<NetIntegralMall> list;
    /**
     * Shared by every row: each getView call overwrites priceCode and price. The click listeners
     * read price, so a click compares against the score read by the most recent getView call, not
     * necessarily this row's.
     */
    private String priceCode;
    private int price;

    public void setList(Context context, List<NetIntegralMall> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_integral_mall, null);
        }
        NetIntegralMall item = list.get(position);
        TextView fmu_tv_integral_mall_product_desc = ExAndroid.getInstance(
                context).getViewHolder(convertView,
                R.id.fmu_tv_integral_mall_product_desc);
        TextView fmu_tv_integral_mall_product_name = ExAndroid.getInstance(
                context).getViewHolder(convertView,
                R.id.fmu_tv_integral_mall_product_name);
        TextView fmu_tv_integral_mall_product_price = ExAndroid.getInstance(
                context).getViewHolder(convertView,
                R.id.fmu_tv_integral_mall_product_price);
        TextView fmu_btn_integral_mall_product = ExAndroid.getInstance(context)
                .getViewHolder(convertView,
                        R.id.fmu_btn_integral_mall_product);
        ImageView fmu_iv_integral_mall_product_im = ExAndroid.getInstance(
                context).getViewHolder(convertView,
                R.id.fmu_iv_integral_mall_product_im);
        TextView fmu_tv_integral_mall_product_price_name = ExAndroid
                .getInstance(context).getViewHolder(convertView,
                        R.id.fmu_tv_integral_mall_product_price_name);

        // Read on every getView, so a changed score shows on the next redraw. A missing or empty
        // value counts as 0.
        priceCode = ExPerference.getInstance(context).getString(
                "my_user_score");
        if (ExIs.getInstance().isEmpty(priceCode)) {
            priceCode = "0";
        }
        // Throws NumberFormatException if the stored score is not an integer string, and nothing
        // here catches it.
        price = Integer.parseInt(priceCode);
        // Strict less-than, so a score equal to the price counts as affordable. For example, score
        // 150 against price 200 gives the cccccc style with my_integral_lose, while score 200
        // against price 200 gives the f7744a style with my_integral_exchange.
        if (price < item.price) {
            fmu_btn_integral_mall_product.setBackgroundDrawable(context
                    .getResources().getDrawable(
                            R.drawable.shape_button_circle_cccccc));
            fmu_btn_integral_mall_product.setText(context.getResources()
                    .getString(R.string.my_integral_lose));
            fmu_btn_integral_mall_product.setTextColor(context.getResources()
                    .getColor(R.color.ss_999999));
        } else {
            fmu_btn_integral_mall_product.setBackgroundDrawable(context
                    .getResources().getDrawable(
                            R.drawable.shape_button_circle_f7744a));
            fmu_btn_integral_mall_product.setText(context.getResources()
                    .getString(R.string.my_integral_exchange));
            fmu_btn_integral_mall_product.setTextColor(-1);
        }
        fmu_btn_integral_mall_product.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Re-checks the score at click time, so the button of an unaffordable row does
                // nothing. The styling alone does not block the click.
                if (price >= list.get(position).price) {// 积分可兑换
                    // Context must be an Activity here. Price and id are turned into strings by
                    // concatenation with an empty string.
                    IntegralExchangeActivity.start((Activity) context, "" + list.get(position).price, "" + list.get(position).id);
                }
            }
        });

        if (item != null) {
            fmu_tv_integral_mall_product_desc.setText(item.productDesc);
            fmu_tv_integral_mall_product_name.setText(item.productName);
            fmu_tv_integral_mall_product_price.setText("" + item.price);
            if (!ExIs.getInstance().isEmpty(item.images)) {
                SSImageUtil.getInstance().displayImageByOptions(
                        SSImageUtil.getInstance().getImageMiddle(item.images),
                        fmu_iv_integral_mall_product_im);
            } else {
                // Clearing the image keeps a recycled row from showing the previous product's
                // picture.
                fmu_iv_integral_mall_product_im.setImageDrawable(null);
            }
        }
        return convertView;
    }

}
