/*
 * Lets the user publish a second-hand or free listing, or edit an existing one when a NetGoodsItem
 * is passed in. Images come from the intent, the camera or the album, and are held in
 * mSelectImages, which addViews renders as a strip of tiles. Each local image is compressed on a
 * background thread once its thumbnail loads, and mCompressMap records when that is done. Sending
 * validates the form, waits for compression, uploads local images through UploadUtil unless every
 * image already has a remote URL, then posts the body. The network callbacks clear the hasPost
 * guard and broadcast the result before finishing.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.easemob.util.NetUtils;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.callback.SSDialogCallback;
import com.selvoza.android.sixsixneighborhoods.callback.SSOnUploadCallback;
import com.selvoza.android.sixsixneighborhoods.callback.UploadImageItem;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSQuestionNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCategory;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetGoodsItem;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetImage;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.DetailImageActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.MarketWebActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.MySecondHandActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.util.UploadUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.FileUtils;
import com.selvoza.android.sixsixneighborhoods.util.ext.Utility;
import com.selvoza.android.sixsixneighborhoods.widget.SSGenerateDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSOperationDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;
import com.selvoza.android.sixsixneighborhoods.widget.ext.RoundRectImageView;
import com.selvoza.android.sixsixneighborhoods.widget.ext.album.AlbumActivity;
import com.selvoza.android.sixsixneighborhoods.widget.ext.album.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发布闲置物品页面
 */
public class MarketPubActivity extends SSBaseActivity implements ExNetIble,
        View.OnClickListener {
    /**
     * Used as the log tag and as the prefix of every extra key below.
     */
    public static final String TAG = MarketPubActivity.class.getSimpleName();

    /**
     * Key under which the category picker returns its NetCategory, read in the
     * REQUEST_CODE_SELECT_CATEGORY branch of onActivityResult.
     */
    public static final String EXTRA_SELECT_ITEM = TAG + ".select.item";

    /**
     * Set only by the start overload that takes images and read once in exInitBundle.
     */
    private static final String EXTRA_SELECT_IMAGES = TAG + ".select.image";
    public static final String EXTRA_UPDATE_ITEMS = TAG + ".update.item";
    public static final String EXTRA_DELETE_ITEMS = TAG + ".delete.item";

    /**
     * Request codes passed to requestGet and requestPostByBody; onInitNet, onSuccess and onError
     * branch on them.
     */
    private static final int WHAT_GET_MARKET_CATEGORY_LIST = 0x1;

    private static final int WHAT_PUB_NEW_GOODS = 0x2;

    /**
     * Values of mType; the chosen one goes into the post body and into mUpdateItems.type, and an
     * incoming item type of 1 is read as second-hand.
     */
    private static final int PUB_TYPE_SECOND_HAND = 1;

    private static final int PUB_TYPE_FREE = 2;

    /**
     * Upper limit of the image strip; at exactly this many images addViews shows no add tile, and
     * the album is opened with this limit.
     */
    private static final int CONSTANT_IMAGE_MAX = 6;

    @ViewInject(R.id.pub_bar_title)
    private SSTittleBar mTbTitle;

    @ViewInject(R.id.pub_send_click_view)
    private View mSendClickView;

    @ViewInject(R.id.tv_market_type_free)
    private TextView mTypeFreeView;

    @ViewInject(R.id.tv_market_type_snd_h)
    private TextView mTypeSndView;

    @ViewInject(R.id.cb_market_pub_free)
    private CheckBox mTypeCheck;

    @ViewInject(R.id.et_market_pub_title)
    private EditText mTitleInput;

    @ViewInject(R.id.et_market_pub_original_price)
    private EditText mOriginalPriceInput;

    @ViewInject(R.id.et_market_pub_desc)
    private EditText mDescInput;

    @ViewInject(R.id.ll_selected_images)
    private LinearLayout mImagesView;

    @ViewInject(R.id.et_market_pub_price)
    private EditText mPriceInput;

    @ViewInject(R.id.rl_market_pub_price_container)
    private View mPriceContainer;

    @ViewInject(R.id.tv_category_select)
    private TextView mCategorySelectView;

    /**
     * Non-null means edit mode: it picks the update endpoint, the broadcasts sent on success, and
     * post overwrites its fields with the form values.
     */
    private NetGoodsItem mUpdateItems = null;

    /**
     * Request codes that select the branch taken in onActivityResult.
     */
    private static final int REQUEST_CODE_GO_DETAIL_IMAGE = 1;

    private static final int REQUEST_CODE_SELECT_CATEGORY = 2;
    private static final int RESULT_ACTIVITY_SELECT_PIC_PHOTO = 3;
    private static final int RESULT_ACTIVITY_SELECT_TAKE_PHOTO = 4;
    /**
     * Images shown in the strip; the intent or the album result can replace the whole list, so
     * getImageItems is used to turn a null back into an empty list.
     */
    private ArrayList<ImageItem> mSelectImages = new ArrayList<>();

    /**
     * File the camera writes to, created in startTakePhoto and read when the camera result
     * returns.
     */
    private File mTempCameraFile;

    /**
     * Maps a local image path to whether its compressed copy is ready: false is stored when its
     * tile is first built, true is stored by the compression thread, and canPost blocks sending
     * while any entry is false.
     */
    private Map<String, Boolean> mCompressMap = new HashMap<>();

    /**
     * Chosen category; posting is refused while it is null, and its objId and type go into the
     * body and the reload broadcast.
     */
    private NetCategory mSelectCategory = null;



    /**
     * Opens an empty form.
     */
    public static void start(Activity activity) {
        ExActivity.getInstance(activity).start(MarketPubActivity.class);
    }

    /**
     * Opens the form with images already chosen, passed under EXTRA_SELECT_IMAGES.
     */
    public static void start(Activity activity, ArrayList<ImageItem> selectImages) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(EXTRA_SELECT_IMAGES, selectImages);
        ExActivity.getInstance(activity).start(MarketPubActivity.class, bundle);
    }

    /**
     * Opens the form in edit mode; the item travels in the bundle and exInitBundle turns its
     * images into tiles.
     */
    public static void start(Activity activity, int requestCode, NetGoodsItem items) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_UPDATE_ITEMS, items);
        ExActivity.getInstance(activity).start(MarketPubActivity.class, bundle);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_market_pub;
    }

    @Override
    protected void exInitBundle() {
        // Runs before the category request in exInitView, handing in this activity, which
        // implements the ExNetIble callbacks.
        initIble(this, null, null);
        Intent intent = getIntent();
        if (intent != null) {
            // Either extra may be absent and give null; the getImageItems call at the end turns a
            // null list into an empty one.
            mSelectImages = intent.getParcelableArrayListExtra(EXTRA_SELECT_IMAGES);
            mUpdateItems = intent.getParcelableExtra(EXTRA_UPDATE_ITEMS);
            // In edit mode the item's remote images replace any passed list; each becomes an
            // ImageItem with only imageURL set, so canPost skips it because imagePath is null.
            if (mUpdateItems != null && !ExIs.getInstance().isEmpty(mUpdateItems.images)) {
                mSelectImages = new ArrayList<>();
                for (NetImage image : mUpdateItems.images) {
                    ImageItem imageItem = new ImageItem();
                    imageItem.imageURL = image.imageURL;
                    mSelectImages.add(imageItem);
                }
            }
        }
        // Guarantees a non-null list before exInitView calls addViews.
        getImageItems();
    }

    @Override
    protected void exInitView() {
        // The trading-safety notice is shown each time the screen opens, before the rest of the
        // view is set up.
        new AlertDialog.Builder(this).setTitle("宝宝树66小区提醒您")
                .setMessage("闲置交易均在线下完成，在交易过程中，请尽量选择同城面对面交易，不要在未收到货款前就把商品寄出，以避免在购物中被骗，导致钱款损失")
                .setPositiveButton("知道了", null).show();


        mTbTitle.setTitle(R.string.tab_secondhand, true);
        mTbTitle.setExt(R.string.layout_send, true, this);
        // Swaps the back arrow for a close icon, with 15dp of left padding converted to pixels.
        mTbTitle.getBack().setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.view_btn_close), null, null, null);
        mTbTitle.getBack().setPadding(ExConvert.getInstance().getDip2Px(mContext, 15), 0, 0, 0);
        mTbTitle.getBack().setOnClickListener(this);
        mSendClickView.setOnClickListener(this);
        mTbTitle.getExt().setTextColor(getResources().getColorStateList(R.color.ss_title_bar_pub_tv_color_selector));
        mTbTitle.getExt().setEnabled(true);

        mTypeSndView.setOnClickListener(this);
        mTypeFreeView.setOnClickListener(this);
        addViews();

        // The checkbox alone decides the type: checked means second-hand, the two labels take the
        // opposite enabled states, and the price row is hidden for free items.
        mTypeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mType = isChecked ? PUB_TYPE_SECOND_HAND : PUB_TYPE_FREE;
                mTypeSndView.setEnabled(!isChecked);
                mTypeFreeView.setEnabled(isChecked);
                mPriceContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        // setChecked fires the listener only when the state actually changes, so mType is also set
        // directly to be correct either way.
        mTypeCheck.setChecked(true);
        mType = PUB_TYPE_SECOND_HAND;

        // The user's token is placed into the path template; this request gets its params from
        // onInitNet.
        requestGet(SSUserNet.getInstance().getActionCommon("market/goods/categoryList/<token>/", SSApplication.getInstance().getAdminUser().token), WHAT_GET_MARKET_CATEGORY_LIST, false, false);

        mCategorySelectView.setOnClickListener(this);
        // Edit prefill runs after the defaults above so the item's values override them.
        if(mUpdateItems != null){
            mTitleInput.setText(mUpdateItems.title);
            mDescInput.setText(mUpdateItems.desc);
            // Type 1 selects second-hand; any other value is shown as free with the price row
            // hidden.
            if(mUpdateItems.type == 1){
                mTypeCheck.setChecked(true);
                mType = PUB_TYPE_SECOND_HAND;
            }else {
                mTypeCheck.setChecked(false);
                mType = PUB_TYPE_FREE;
                mPriceContainer.setVisibility(View.GONE);
            }
            // Prices are shown through String.valueOf, so a stored 0 appears as "0" rather than an
            // empty field.
            mPriceInput.setText(String.valueOf(mUpdateItems.presentPrice));
            mOriginalPriceInput.setText(String.valueOf(mUpdateItems.originalPrice));
            mSelectCategory = mUpdateItems.category;
            if (mSelectCategory != null){
                // Copies itemType onto the category because the body and the reload broadcast read
                // mSelectCategory.type.
                mSelectCategory.type = mUpdateItems.itemType;
                mCategorySelectView.setText(mSelectCategory.name);
            }
        }
    }

    @Override
    protected void exInitAfter() {

    }

    @Override
    public Map<String, String> onInitNet(int what) {
        // Both known requests use the same common parameters; any other code gets null.
        HashMap<String, String> params = null;
        switch (what) {
            case WHAT_GET_MARKET_CATEGORY_LIST:
            case WHAT_PUB_NEW_GOODS:
                params = SSGenerateNet.getInstance().generateParamExt();
                break;
            default:
        }
        return params;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        // A response counts as success only when it parses and its status is 1.
        RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
        if (net != null && net.result.status == 1) {
            switch (what) {
                case WHAT_PUB_NEW_GOODS:
                    // Clears the double-send guard and closes the progress dialog before leaving
                    // the screen.
                    hasPost = false;
                    dissmisCustomDialog();
                    // Edit mode broadcasts the item that post already updated; a new listing
                    // instead broadcasts the publish and asks the market list to reload for the
                    // chosen category type.
                    if(mUpdateItems != null){
                        MarketWebActivity.sendBroadcastGoodsUpdate(this, mUpdateItems);
                        MySecondHandActivity.sendBroadcastGoodsUpdate(this, mUpdateItems);
                        finish();
                    }else {
                        finish();
                        MainActivity.sendBroadcastMarketPub(this);
                        MarketMainFragment.sendBroadcastMarketReload(this, mSelectCategory.type);
                    }
                    break;
                default:
            }
        } else {
            // Only the publish request holds the guard and the dialog, so only it resets them on
            // failure.
            if (what == WHAT_PUB_NEW_GOODS) {
                hasPost = false;
                dissmisCustomDialog();
            }
            if (net == null) {
                ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
            } else {
                ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                SSToastUtil.getInstance().showBlackOnTop(this, net.result.message);
            }
        }
    }

    @Override
    public void onError(int what, int statusCode, String message, String userDef) {
        // Network errors matter only for publishing; the category request fails without feedback.
        switch (what) {
            case WHAT_PUB_NEW_GOODS:
                hasPost = false;
                SSToastUtil.getInstance().showBlackOnTop(this, R.string.common_default_net_error);
                dissmisCustomDialog();
                break;
            default:
        }
    }

    /**
     * Current listing type, kept in step with the checkbox by its listener.
     */
    private int mType = PUB_TYPE_SECOND_HAND;

    @Override
    public void onClick(View v) {
        // Also receives taps from the photo-choice dialog, since showSelectDialog passes this
        // activity as its listener.
        switch (v.getId()) {
            case R.id.pub_tv_back:
                exitEdit();
                break;
            case R.id.pub_send_click_view:
                postByQiniu();
                break;
            case R.id.tv_market_type_snd_h:
                mTypeCheck.setChecked(true);
                break;
            case R.id.tv_market_type_free:
                mTypeCheck.setChecked(false);
                break;
            case R.id.tv_category_select:
                // An empty name is passed when nothing has been chosen yet.
                String categoryName = "";
                if (mSelectCategory != null) {
                    categoryName = mSelectCategory.name;
                }
                MarketCategorySActivity.start(this, REQUEST_CODE_SELECT_CATEGORY, categoryName);
                break;
            case R.id.wod_tv_take_photo:
                dismissSelectDialog();
                startTakePhoto();
                break;
            case R.id.wod_tv_get_photo:
                dismissSelectDialog();
                startPicPhoto();
                break;
            default:
        }
    }

    private void startPicPhoto() {
        // Hands the live list to the album; its result replaces mSelectImages in onActivityResult.
        AlbumActivity.startForResult(mActivity, RESULT_ACTIVITY_SELECT_PIC_PHOTO,
                CONSTANT_IMAGE_MAX, getImageItems());
    }

    private void startTakePhoto() {
        // The file name is the current time in milliseconds, and the returned File is kept until
        // the camera result arrives.
        mTempCameraFile = Utility.selectPicFromCamera(getApplication(), System.currentTimeMillis() + "", this, RESULT_ACTIVITY_SELECT_TAKE_PHOTO);
    }


    @Override
    public void onBackPressed() {
        exitEdit();
    }

    /**
     * Returns the same list instance, creating it only when it is null.
     */
    private ArrayList<ImageItem> getImageItems() {
        if (mSelectImages == null) {
            mSelectImages = new ArrayList<>();
        }
        return mSelectImages;
    }

    /**
     * Rebuilds the strip from scratch; a null item stands for the add tile. Example: 3 images give
     * 3 image tiles plus the add tile, 4 children; 6 images give 6 tiles and no add tile.
     */
    private void addViews() {
        mImagesView.removeAllViews();
        if (mSelectImages == null || mSelectImages.size() == 0) {
            mImagesView.addView(createItemView(null));
        } else if (mSelectImages.size() < CONSTANT_IMAGE_MAX) {
            for (int i = 0; i < mSelectImages.size(); i++) {
                mImagesView.addView(createItemView(mSelectImages.get(i)));
            }
            mImagesView.addView(createItemView(null));
        } else if (mSelectImages.size() == CONSTANT_IMAGE_MAX) {
            for (int i = 0; i < mSelectImages.size(); i++) {
                mImagesView.addView(createItemView(mSelectImages.get(i)), i);
            }
        }
        // Margins depend on child positions, so they are set after all children are added.
        setSelectedImgMargin();
    }

    private void setSelectedImgMargin() {
        // First child gets 21dp left, last gets 15dp left and 21dp right, the rest 15dp left; a
        // single child only gets the first rule because i == 0 is checked first.
        for (int i = 0; i < mImagesView.getChildCount(); i++) {
            RelativeLayout child = (RelativeLayout) mImagesView.getChildAt(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
            if (i == 0) {
                params.setMargins(ExConvert.getInstance().getDip2Px(this, 21), 0, 0, 0);
            } else if (i == mImagesView.getChildCount() - 1) {
                params.setMargins(ExConvert.getInstance().getDip2Px(this, 15), 0, ExConvert.getInstance().getDip2Px(this, 21), 0);
            } else {
                params.setMargins(ExConvert.getInstance().getDip2Px(this, 15), 0, 0, 0);
            }
        }
    }

    private View createItemView(ImageItem item) {
        // Inflated without a parent, so addView gives it LinearLayout.LayoutParams, which
        // setSelectedImgMargin casts to.
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_published_grida_big, null);
        RoundRectImageView image = (RoundRectImageView) convertView.findViewById(R.id.item_grid_image);
        ImageView delImage = (ImageView) convertView.findViewById(R.id.item_grid_del);
        // The tag marks the tile: null opens the photo-choice dialog, an item opens the viewer.
        image.setTag(item);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //添加图片
                if (v.getTag() == null) {
                    showSelectDialog();
                } else {
                    // isFastClick suppresses repeated taps so the viewer is not started twice.
                    if (!Utility.isFastClick()) {
                        startImagePageActivity((ImageItem) v.getTag());
                    }
                }
            }
        });

        if (item == null) {
            image.setImageResource(R.drawable.icon_camera_add);
            delImage.setVisibility(View.GONE);
        } else {
            // Registers a local image as not yet compressed only the first time its path is seen,
            // so rebuilding tiles does not reset a finished compression.
            if (!ExIs.getInstance().isEmpty(item.imagePath)) {
                if (mCompressMap.get(item.imagePath) == null) {
                    mCompressMap.put(item.imagePath, false);
                }
            }
            delImage.setTag(item);
            // Loads a 240-pixel thumbnail; the callback rotates it by the degree read from the
            // local file so it displays upright.
            FileUtils.showImageItem(item, image, 240, new BitmapAjaxCallback() {
                @Override
                public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    iv.setImageBitmap(bm);
                    int degree = SSImageUtil.readPictureDegree(item.imagePath);
                    iv.setRotation(degree);
                    // Only images without a remote URL are compressed, each on its own thread
                    // started after the thumbnail loads; the map turns true only when a file is
                    // returned.
                    if (ExIs.getInstance().isEmpty(item.imageURL)) {
                        if (!mCompressMap.get(item.imagePath)) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    File f = FileUtils.compressImageItem(MarketPubActivity.this, item);
                                    if (f != null) {
                                        mCompressMap.put(item.imagePath, true);
                                    }
                                }
                            }).start();
                        }
                    }
                }
            });
            delImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // At the limit no add tile exists, so removing an image also appends one;
                    // below the limit the existing add tile stays at the end.
                    if (mSelectImages.size() == CONSTANT_IMAGE_MAX) {
                        //重新添加添加按钮
                        mImagesView.removeView(convertView);
                        mSelectImages.remove(v.getTag());
                        mImagesView.addView(createItemView(null));
                    } else {
                        //直接删除自身
                        mImagesView.removeView(convertView);
                        mSelectImages.remove(v.getTag());
                    }
                    // Removing a tile changes which child is first or last, so margins are
                    // recomputed.
                    setSelectedImgMargin();
                }
            });
        }
        return convertView;
    }

    private void showSelectDialog() {
        // Hides the keyboard first; the two dialog entries call back into onClick.
        hideSoftInput();
        SSOperationDialog.getInstance().showOperationSelectPhoto(this, this);
    }

    private void dismissSelectDialog() {
        SSOperationDialog.getInstance().dismissSelectPhotoDialog();
    }

    private void startImagePageActivity(ImageItem imageItem) {
        // Finds the tapped item by equals, giving -1 when absent; the viewer's deletions come back
        // in the REQUEST_CODE_GO_DETAIL_IMAGE branch.
        int position = getPosition(imageItem, mSelectImages);
        DetailImageActivity.startForResult(mActivity, position, generateUrls(mSelectImages), true, REQUEST_CODE_GO_DETAIL_IMAGE);
    }


    /**
     * 获取图片对应的position
     *
     * @param imageItem 对应图片
     * @param images    所有数据列表
     * @return 位置
     */
    private int getPosition(ImageItem imageItem, ArrayList<ImageItem> images) {
        // A null item, or one not in the list, yields -1.
        if (imageItem != null) {
            for (int i = 0; i < images.size(); i++) {
                ImageItem image = images.get(i);
                if (imageItem.equals(image)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 根据列表数据构建URL列表
     */
    private ArrayList<String> generateUrls(ArrayList<ImageItem> images) {
        ArrayList<String> rets = null;
        if (images != null && images.size() != 0) {
            rets = new ArrayList<>();
            for (ImageItem image : images) {
                if (!ExIs.getInstance().isEmpty(image.imageURL)) {
                    rets.add(SSImageUtil.getInstance().getUrl(image.imageURL));
                } else if (!ExIs.getInstance().isEmpty(image.imagePath)) {
                    rets.add("file://" + image.imagePath);
                }
            }
        }
        return rets;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled picker or camera leaves all state unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RESULT_ACTIVITY_SELECT_TAKE_PHOTO) {
                if (mTempCameraFile != null) {
                    // Adds the camera photo as a local item; its compression starts once addViews
                    // builds its tile.
                    Utility.notifyCamera(this, mTempCameraFile);
                    ImageItem takePhoto = new ImageItem();
                    takePhoto.imagePath = mTempCameraFile.getAbsolutePath();
                    mSelectImages.add(takePhoto);
                    buildSelectedViews();

                }
            } else if (requestCode == RESULT_ACTIVITY_SELECT_PIC_PHOTO) {
                // The album returns the full selection, which replaces the list; getImageItems
                // turns a null result into an empty list.
                mSelectImages = data.getParcelableArrayListExtra("extra.has.selected.album");
                getImageItems();
                buildSelectedViews();
            } else if (requestCode == REQUEST_CODE_SELECT_CATEGORY) {
                // The label is updated only when a category actually came back.
                mSelectCategory = data.getParcelableExtra(EXTRA_SELECT_ITEM);
                if(mSelectCategory != null){
                    mCategorySelectView.setText(mSelectCategory.name);
                }
            } else if (requestCode == REQUEST_CODE_GO_DETAIL_IMAGE) {
                ArrayList<CharSequence> deleteIndex = data.getCharSequenceArrayListExtra(DetailImageActivity.EXTRA_DELETE_RESULT);
                ArrayList<ImageItem> removeItem = new ArrayList<>();
                if (!ExIs.getInstance().isEmpty(mSelectImages) && !ExIs.getInstance().isEmpty(deleteIndex)) {
                    for (int i = 0; i < mSelectImages.size(); i++) {
                        ImageItem imageItem = mSelectImages.get(i);
                        if (deleteIndex.contains("file://" + imageItem.imagePath)) {
                            removeItem.add(imageItem);
                        } else if (deleteIndex.contains(SSImageUtil.getInstance().getUrl(imageItem.imageURL))) {
                            removeItem.add(imageItem);
                        }
                    }
                    // Matches are collected first and removed afterwards, so the list is not
                    // changed while it is being looped over.
                    mSelectImages.removeAll(removeItem);
                    addViews();
                }
            }
        }
    }

    /**
     * Both image sources rebuild the whole strip through addViews.
     */
    private void buildSelectedViews() {
        addViews();
    }

    /**
     * True only when every local image has finished compressing; items without imagePath are
     * ignored. Example: two local images with one done gives false.
     */
    private boolean canPost() {
        boolean result = true;
        for (ImageItem imageItem : mSelectImages) {
            if (imageItem != null && imageItem.imagePath != null
                    && !mCompressMap.get(imageItem.imagePath)) {
                result = false;
                break;
            }
        }
        return result;
    }

    private void postByQiniu() {
        // hasPost blocks a second send while one is in progress.
        if (!hasPost) {
            if (!NetUtils.hasNetwork(this)) {
                SSToastUtil.getInstance().showRedOnTop(this, R.string.common_default_net_error);
                return;
            }
            // Returns without a message while compression is still running.
            if (!canPost()) {
                return;
            }
            // Checks run in order: images, title, description, price for second-hand only, then
            // category; the first failure shows a toast and stops.
            if (ExIs.getInstance().isEmpty(mSelectImages)) {
                SSToastUtil.getInstance().showRedOnTop(this, R.string.pls_select_photo);
                showSelectDialog();
                return;
            }
            String title = mTitleInput.getText().toString().trim();
            if (ExIs.getInstance().isEmpty(title)) {
                SSToastUtil.getInstance().showRedOnTop(this, R.string.title_not_null);
                mTitleInput.requestFocus();
                return;
            }
            String desc = mDescInput.getText().toString().trim();
            if (ExIs.getInstance().isEmpty(desc)) {
                SSToastUtil.getInstance().showRedOnTop(this, R.string.desc_not_null);
                mDescInput.requestFocus();
                return;
            }
            if (mType == PUB_TYPE_SECOND_HAND) {
                String price = mPriceInput.getText().toString().trim();
                if (ExIs.getInstance().isEmpty(price)) {
                    SSToastUtil.getInstance().showRedOnTop(this, R.string.price_not_null);
                    mPriceInput.requestFocus();
                    return;
                }
            }
            if (mSelectCategory == null) {
                SSToastUtil.getInstance().showRedOnTop(this, R.string.pls_select_category);
                return;
            }

            // The dialog and the guard are set before any upload so further taps are ignored.
            showCustomDialog(false, getResources().getString(R.string.proposing), false);
            hasPost = true;
            ArrayList<UploadImageItem> urls = null;
            // Collects images that already have remote URLs. Example: 3 remote of 3 posts directly
            // with no upload; 2 of 3 goes through UploadUtil.
            for(ImageItem item : mSelectImages){
                if(!ExIs.getInstance().isEmpty(item.imageURL)){
                    if(urls == null) urls = new ArrayList<>();
                    UploadImageItem img = new UploadImageItem();
                    img.imageURL = item.imageURL;
                    urls.add(img);
                    }
                }
                if(urls != null && urls.size() == mSelectImages.size()){
                    post(title, desc, urls);
                }else {
                    // On success the already remote images are rebuilt and placed before the
                    // callback's list, and that combined list is posted.
                    UploadUtil.getInstance().uploadItems(this, mSelectImages, new SSOnUploadCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onProgress(int v) {
                            ExLog.getInstance().e(TAG, "v:" + v);
                        }

                        @Override
                        public void onSuccess(List<UploadImageItem> imgUrls) {
                            ExLog.getInstance().e(TAG, "imgUrls:" + imgUrls);
                            ArrayList<UploadImageItem> urls = null;
                            if(!ExIs.getInstance().isEmpty(mSelectImages)){
                                for(ImageItem item : mSelectImages){
                                    if(!ExIs.getInstance().isEmpty(item.imageURL)){
                                        if(urls == null) urls = new ArrayList<>();
                                        UploadImageItem img = new UploadImageItem();
                                        img.imageURL = item.imageURL;
                                        urls.add(img);
                                    }
                                }
                            }
                            if(urls != null) {
                                urls.addAll(imgUrls);
                                imgUrls = urls;
                            }
                            post(title, desc, imgUrls);
                        }

                        @Override
                        public void onFail(String error) {
                            // Resets the guard and the dialog the same way as onError.
                            hasPost = false;
                            ExLog.getInstance().e(TAG, "onFail:" + error);
                            SSToastUtil.getInstance().showBlackOnTop(MarketPubActivity.this, R.string.common_default_net_error);
                            dissmisCustomDialog();
                        }
                    });
                }
        }
    }

    private void post(String title, String desc, List<UploadImageItem> imgUrls) {
        // Free listings always send 0; for other input the conversion is given 0 as its default.
        int presentPrice = 0;
        if (mType == PUB_TYPE_SECOND_HAND) {
            presentPrice = ExConvert.getInstance().getString2Int(mPriceInput.getText().toString(), 0);
        }
        int originalPrice = ExConvert.getInstance().getString2Int(mOriginalPriceInput.getText().toString(), 0);
        String action;
        // The update endpoint also carries the goods objId.
        if(mUpdateItems == null){
            action = SSQuestionNet.getInstance().getActionQuestionActivityPost("market/newGoods/<token>/", SSApplication.getInstance().getAdminUser().token);
        }else {
            action = SSQuestionNet.getInstance().getActionGoodsUpdate("market/updateGoods/<goodsId>/<token>/", mUpdateItems.objId, SSApplication.getInstance().getAdminUser().token);
        }
        // Writes the form into the edit item before the request so onSuccess can broadcast the new
        // values; these writes remain if the request fails.
        if(mUpdateItems != null){
            mUpdateItems.title = title;
            mUpdateItems.desc = desc;
            mUpdateItems.presentPrice = presentPrice;
            mUpdateItems.originalPrice = originalPrice;
            mUpdateItems.type = mType;
            mUpdateItems.category = mSelectCategory;
            mUpdateItems.itemType = mSelectCategory.type;
            // The item's images are replaced with exactly the URLs being posted.
            mUpdateItems.images = new ArrayList<>();
            if(imgUrls != null){
                for(UploadImageItem item : imgUrls){
                    NetImage image = new NetImage();
                    image.imageURL = item.imageURL;
                    mUpdateItems.images.add(image);
                }
            }
        }
        // The body carries the same values plus the category objId and type.
        String body = SSQuestionNet.getInstance().getSecondHandPubBody(title, desc, imgUrls, presentPrice, originalPrice, mType, mSelectCategory.objId, mSelectCategory.type);
        ExLog.getInstance().e(TAG, "body:" + body);
        requestPostByBody(action, body, WHAT_PUB_NEW_GOODS, true);
    }

    /**
     * Closes at once when nothing was entered; otherwise it closes only if the dialog's right
     * button is chosen.
     */
    private void exitEdit() {
        hideSoftInput();
        if (!isHasContent()) {
            finish();
        } else {
            SSGenerateDialog.getInstance().showOperation(this, R.string.exit_edit, R.string.cancel, R.string.ok, new SSDialogCallback() {
                @Override
                public void onClick(int tag, Object object) {
                    if (tag == SSDialogCallback.DIALOG_RIGHT) {
                        finish();
                    }
                }
            });
        }
    }

    /**
     * True from the start of a send until success, error or upload failure.
     */
    private boolean hasPost;

    /**
     * Any image, a category, a title or a description counts as content; prices and type do not.
     */
    private boolean isHasContent() {
        String title = mTitleInput.getText().toString().trim();
        String desc = mDescInput.getText().toString().trim();
        return !ExIs.getInstance().isEmpty(mSelectImages) || mSelectCategory != null ||
                !ExIs.getInstance().isEmpty(title) || !ExIs.getInstance().isEmpty(desc);
    }
}
