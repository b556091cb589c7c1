/*
 * A search bar with a placeholder text that gives way to an editable single-line EditText, a clear
 * button and a forced soft keyboard when its container is tapped. Hint, text, editor action and
 * text-change listeners are passed straight to that EditText. Unlike the community variant it
 * inflates a different layout, forces the keyboard open instead of toggling it, and returns the
 * text untrimmed. init finds each field by id after the layout is inflated into this view.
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
public class SSSearchView extends RelativeLayout {
    @ViewInject(R.id.fmq_rl_search)
    private RelativeLayout mRlSearchValue;

    @ViewInject(R.id.acf_et_search)
    private EditText mSearchText;

    @ViewInject(R.id.acf_tv_search_value)
    private TextView mTvSearchValue;

    @ViewInject(R.id.acf_iv_search_delete)
    private ImageView mSearchDelete;


    /**
     * Both shorter constructors chain to the three-argument one, where inflating and init happen.
     */
    public SSSearchView(Context context) {
        this(context, null);
    }

    public SSSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SSSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot true makes the inflated views children of this view so that the lookups in
        // init succeed.
        LayoutInflater.from(context).inflate(R.layout.common_search_person_layout, this, true);
        init();
    }

    private void init() {
        mRlSearchValue = (RelativeLayout) findViewById(R.id.fmq_rl_search);
        mSearchText = (EditText) findViewById(R.id.acf_et_search);
        mTvSearchValue = (TextView) findViewById(R.id.acf_tv_search_value);
        mSearchDelete = (ImageView) findViewById(R.id.acf_iv_search_delete);

        // Switches to editing mode; no code here restores the placeholder afterwards.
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
                // The clear listener is set again on every tap; clicking it empties the field.
                mSearchDelete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSearchText.setText(null);
                    }
                });

                //获取输入法管理器
                InputMethodManager imm = (InputMethodManager) getContext()
                                              .getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_FORCED opens the keyboard even if it would not show on its own, and it
                // stays open until it is closed explicitly.
                imm.showSoftInput(mSearchText, InputMethodManager.SHOW_FORCED);
            }
        });

        //单行
        mSearchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchText.setInputType(InputType.TYPE_CLASS_TEXT);
        // The single-line search action turns Enter into a search key handled by the editor action
        // listener.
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
     * Returns the text as typed, surrounding spaces included, so callers trim it themselves if
     * they need to.
     */
    public String getSearchText() {
        return mSearchText.getText().toString();
    }
}
