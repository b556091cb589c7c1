/*
 * Shows two "my attention" tabs, each a fragment in one container, switched by a RadioGroup.
 * Checking a button calls switchFragment with the button id, which reuses a cached fragment, one
 * the FragmentManager restored under that id as its tag, or a new one. It then hides the current
 * fragment and shows or adds the chosen one, with mFragments and mCurFragment holding the cache
 * and the visible fragment across switches.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseFragment;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

import java.util.HashMap;
import java.util.Map;

public class MyAttentionActivity extends SSBaseActivity implements RadioGroup.OnCheckedChangeListener {

    public static void start(Activity activity) {
        ExActivity.getInstance(activity).start(MyAttentionActivity.class);
    }

    private static final String TAG = MyAttentionActivity.class.getSimpleName();

    @ViewInject(R.id.fmu_my_attention_title)
    private SSTittleBar mTitleBar;
    @ViewInject(R.id.rg_tab_my_attention_group)
    private RadioGroup mTabGroup;

    /**
     * Fragments keyed by radio-button id; the same id as a string is the fragment's tag in the
     * manager.
     */
    private Map<Integer,SSBaseFragment> mFragments;

    /**
     * Fragment now shown; null until the first switch.
     */
    private SSBaseFragment mCurFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_my_attention_main;
    }

    @Override
    protected void exInitBundle() {

    }

    @Override
    protected void exInitView() {
        mTitleBar.setTitle(R.string.my_attention, true);
        mTabGroup.setOnCheckedChangeListener(this);
        RadioButton radioButton = (RadioButton) findViewById(R.id.rb_tab_my_attention_other);
        // Checking this button fires onCheckedChanged, so the first tab appears; the listener must
        // be set before this line or nothing would show.
        radioButton.setChecked(true);
    }

    @Override
    protected void exInitAfter() {

    }

    /**
     * Example: the first call with the other-tab id finds no cache and no tag, creates
     * MyAttentionFragment, hides any restored fragment of the other tab, adds it under its id tag
     * and caches it.
     */
    private void switchFragment(int type){
        SSBaseFragment showFragment = null;
        if (mFragments == null){
            mFragments = new HashMap<>();
        }
        if(mFragments.containsKey(type)){
            showFragment = mFragments.get(type);
        }
        if(showFragment == null){
            // After recreation the fragment manager has restored the fragments; find them by tag.
            showFragment = (SSBaseFragment) getSupportFragmentManager().findFragmentByTag(String.valueOf(type));
        }
        if(showFragment == null){
            switch(type){
                case R.id.rb_tab_my_attention_other:
                    showFragment = new MyAttentionFragment();
                    break;
                case R.id.rb_tab_my_attention_self:
                    showFragment = new MyAttentionBeFragment();
                    break;
            }
        }
        // Switching to the fragment already shown does nothing.
        if(showFragment != null && mCurFragment != showFragment){
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Only on the first switch, fragments restored after recreation may still be visible,
            // so every one but the chosen is hidden.
            if(mCurFragment == null){
                hideOtherFragments(ft, type);
            }
            if(showFragment.isAdded()){
                if(mCurFragment != null){
                    ft.hide(mCurFragment);
                }
                // commitAllowingStateLoss lets the switch commit even after state is saved, at the
                // cost of this change not being kept if the activity is restored.
                ft.show(showFragment).commitAllowingStateLoss();
            }else {
                // A fragment that is cached but not added is left as is, and the return skips
                // updating mCurFragment.
                if(!mFragments.containsKey(type)){
                    if(mCurFragment == null){
                        ft.add(R.id.fmu_attention_container,showFragment,String.valueOf(type)).commitAllowingStateLoss();
                    }else{
                        ft.hide(mCurFragment).add(R.id.fmu_attention_container,showFragment,String.valueOf(type)).commitAllowingStateLoss();
                    }
                }else{
                    return;
                }
            }
            mFragments.put(type,showFragment);
            mCurFragment = showFragment;
        }
    }


    private void hideOtherFragments(FragmentTransaction ft, int type){
        // Only these two tab ids are checked for restored fragments.
        int[] ids = {R.id.rb_tab_my_attention_other, R.id.rb_tab_my_attention_self};
        for(int id : ids){
            Fragment f = getSupportFragmentManager().findFragmentByTag(String.valueOf(id));
            if(id != type && f != null){
                ft.hide(f);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // i is the checked button's id, used directly as the fragment key and tag.
        switchFragment(i);
    }
}
