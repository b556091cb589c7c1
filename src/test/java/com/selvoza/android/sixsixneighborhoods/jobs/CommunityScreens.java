package com.selvoza.android.sixsixneighborhoods.jobs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** What the screens of the community area show: the visible texts of a view tree. */
final class CommunityScreens {

    private CommunityScreens() {
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v == null || v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** The screen (its toasts on top included) shows a text holding part. */
    static boolean shows(Activity a, String part) {
        for (String t : texts(a.getWindow().getDecorView())) {
            if (t.contains(part)) return true;
        }
        return false;
    }
}
