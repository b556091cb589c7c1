/*
 * A search bar that shows placeholder text until its container is tapped. The tap hides the
 * placeholder, shows and focuses a single-line EditText, shows a clear button and toggles the soft
 * keyboard. The public methods pass hint, text and listeners to that EditText, and getSearchText
 * returns its trimmed contents. init assigns each field itself by id after the layout is inflated
 * into this view.
 */
package com.selvoza.android.sixsixneighborhoods.widget;

import android.content.Context;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.selvoza.android.sixsixneighborhoods.R;

/**
 * 搜索
 */
public class SSSearchCommunityView extends RelativeLayout {
    @ViewInject(R.id.fmq_rl_search)
    private RelativeLayout mRlSearchValue;

    @ViewInject(R.id.acf_et_search)
    private EditText mSearchText;

    @ViewInject(R.id.acf_tv_search_value)
    private TextView mTvSearchValue;

    @ViewInject(R.id.acf_iv_search_delete)
    private ImageView mSearchDelete;


    /**
     * Both shorter constructors chain to the three-argument one, which inflates and initializes.
     */
    public SSSearchCommunityView(Context context) {
        this(context, null);
    }

    public SSSearchCommunityView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SSSearchCommunityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot true puts the layout's views under this view, which is what lets the
        // findViewById calls in init find them.
        LayoutInflater.from(context).inflate(R.layout.common_search_community_layout, this, true);
        init();
    }

    private void init() {
        mRlSearchValue = (RelativeLayout) findViewById(R.id.fmq_rl_search);
        mSearchText = (EditText) findViewById(R.id.acf_et_search);
        mTvSearchValue = (TextView) findViewById(R.id.acf_tv_search_value);
        mSearchDelete = (ImageView) findViewById(R.id.acf_iv_search_delete);

        // Switches to editing mode; nothing in this class switches back to the placeholder.
        mRlSearchValue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mTvSearchValue.setVisibility(GONE);
                mSearchText.setVisibility(VISIBLE);
                mSearchText.setFocusable(true);
                mSearchText.setFocusableInTouchMode(true);
                mSearchText.requestFocus();
                mSearchText.findFocus();

                mSearchDelete.setVisibility(VISIBLE);
                // The clear listener is set again on every tap. setText(null) leaves the field
                // empty, so getSearchText then returns "".
                mSearchDelete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSearchText.setText(null);
                    }
                });

                //获取输入法管理器
                InputMethodManager imm = (InputMethodManager) getContext()
                                              .getSystemService(Context.INPUT_METHOD_SERVICE);
                // Toggles the keyboard instead of forcing it open, so a second tap while the
                // keyboard is up can hide it.
                imm.toggleSoftInputFromWindow(mSearchText.getWindowToken(), 0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        //单行
        mSearchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // With the search IME action and single-line input, Enter shows a search key that fires
        // the editor action listener instead of adding a newline.
        mSearchText.setInputType(InputType.TYPE_CLASS_TEXT);
        mSearchText.setSingleLine(true);
    }

    public void setSearchTextHint(CharSequence hint) {
        mSearchText.setHint(hint);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
        mSearchText.setOnEditorActionListener(l);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        mSearchText.addTextChangedListener(watcher);
    }

    public void setSearchText(CharSequence text) {
        mSearchText.setText(text);
    }

    /**
     * Trimmed, so "  park " returns "park" and whitespace-only input returns "".
     */
    public String getSearchText() {
        return mSearchText.getText().toString().trim();
    }
}
