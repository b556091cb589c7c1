/*
 * Shows a web page under a native navigation bar, with the page address and the bar and title
 * colours taken from the launching intent. onCreate reads the extras, builds the bar through
 * initNavigationBar, puts it above the web view, sets up the web view and only then loads the
 * address. The web view sends tel: links to the dialer and copies the page title into an empty bar
 * title. The back key walks web history before leaving, and onDestroy releases the web view.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExIs;
import com.selvoza.android.sixsixneighborhoods.R;

/**
 * @Description: 积分商城网页（导航栏 + WebView）
 * <p>Intent参数：url 页面地址，navColor 导航栏背景色，titleColor 标题颜色（如 "#ffffff"）</p>
 * <p>子类可重写 initNavigationBar() 设置自己的导航栏（mNavigationBar、mTitle、mBackView）</p>
 */
public class CreditActivity extends Activity {

    public static final String TAG = CreditActivity.class.getSimpleName();

    /**
     * Raw intent extras, any of which may be null; url is checked for emptiness before loading and
     * the colours go through parseColor.
     */
    protected String url;
    protected String navColor;
    protected String titleColor;

    /**
     * Filled by initNavigationBar; an override may leave mBackView null, which onCreate allows
     * for.
     */
    protected RelativeLayout mNavigationBar;
    protected TextView mTitle;
    protected View mBackView;
    protected WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        navColor = intent.getStringExtra("navColor");
        titleColor = intent.getStringExtra("titleColor");

        setContentView(R.layout.activity_credit);
        LinearLayout root = (LinearLayout) findViewById(R.id.ac_ll_root);
        mWebView = (WebView) findViewById(R.id.ac_wv_content);

        // 导航栏
        initNavigationBar();
        // Index 0 makes the bar the first child of the root, ahead of the web view from the
        // layout, so initNavigationBar must have set mNavigationBar before this point.
        root.addView(mNavigationBar, 0, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (mBackView != null) {
            mBackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackClick();
                }
            });
        }

        // Settings and clients are installed before loadUrl so the first page already has
        // JavaScript and link routing; with an empty url nothing is loaded.
        initWebView();
        if (!ExIs.getInstance().isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    /**
     * 默认导航栏：返回 + 标题，颜色取 navColor、titleColor
     */
    protected void initNavigationBar() {
        mNavigationBar = (RelativeLayout) View.inflate(this, R.layout.layout_credit_navigation_bar, null);
        mTitle = (TextView) mNavigationBar.findViewById(R.id.lcnb_tv_title);
        mBackView = mNavigationBar.findViewById(R.id.lcnb_tv_back);
        // A missing or unparsable colour gives a white bar with black title and back text.
        int nav = parseColor(navColor, Color.WHITE);
        int title = parseColor(titleColor, Color.BLACK);
        mNavigationBar.setBackgroundColor(nav);
        mTitle.setTextColor(title);
        ((TextView) mBackView).setTextColor(title);
    }

    private void initWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 电话链接交给拨号界面，其他链接在本页打开
                if (url != null && url.startsWith("tel:")) {
                    // Returning true keeps the WebView from loading the tel: address itself,
                    // leaving the dialer to show the number.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                    return true;
                }
                return false;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // 导航栏没有标题时使用网页标题
                if (mTitle != null && ExIs.getInstance().isEmpty(mTitle.getText().toString())
                        && !ExIs.getInstance().isEmpty(title)) {
                    // Only an empty title is replaced, so a title set by a subclass is kept, and
                    // once the first page fills it, later pages keep that title.
                    mTitle.setText(title);
                }
            }
        });
    }

    protected void onBackClick() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键先回退网页
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
            // Consuming the key keeps the activity open; once history is empty the key falls
            // through to the default back handling.
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Clearing the field makes the null check in onKeyDown skip the destroyed web view.
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    private int parseColor(String color, int def) {
        // Example: "#ffffff" parses to white, while null, an empty string or an unknown value such
        // as "#12" returns def.
        if (ExIs.getInstance().isEmpty(color)) {
            return def;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return def;
        }
    }
}
