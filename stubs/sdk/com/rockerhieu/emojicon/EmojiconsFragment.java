// Stand-in for com.rockerhieu.emojicon.EmojiconsFragment (emojicon library, not served by any
// registry): an emoji picker, a grid of a few dozen Unicode emoji and a backspace button, built in
// code. A tap on an emoji goes to the host's OnEmojiconClickedListener, the backspace button to its
// OnEmojiconBackspaceClickedListener (host = parent fragment or activity). input/backspace edit an
// EditText the way the library does.
package com.rockerhieu.emojicon;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiconsFragment extends Fragment {

    private static final String USE_SYSTEM_DEFAULT_KEY = "useSystemDefaults";

    /** the emoji offered: smileys, hands, hearts and a few more */
    private static final int[] CODE_POINTS = {
            0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606, 0x1F609,
            0x1F60A, 0x1F60B, 0x1F60C, 0x1F60D, 0x1F60E, 0x1F60F, 0x1F610, 0x1F612,
            0x1F613, 0x1F614, 0x1F616, 0x1F618, 0x1F61A, 0x1F61C, 0x1F61D, 0x1F61E,
            0x1F620, 0x1F621, 0x1F622, 0x1F623, 0x1F624, 0x1F625, 0x1F628, 0x1F629,
            0x1F62A, 0x1F62D, 0x1F630, 0x1F631, 0x1F632, 0x1F633, 0x1F635, 0x1F637,
            0x1F44D, 0x1F44E, 0x1F44F, 0x1F44C, 0x1F64F, 0x1F4AA, 0x2764, 0x1F494,
            0x1F339, 0x1F389, 0x1F382, 0x1F31E, 0x1F319, 0x2B50, 0x1F436, 0x1F431};

    private static final Emojicon[] EMOJICONS = new Emojicon[CODE_POINTS.length];

    static {
        for (int i = 0; i < CODE_POINTS.length; i++) {
            EMOJICONS[i] = Emojicon.fromCodePoint(CODE_POINTS[i]);
        }
    }

    public static EmojiconsFragment newInstance(boolean useSystemDefault) {
        EmojiconsFragment fragment = new EmojiconsFragment();
        Bundle bundle = new Bundle();
        // The useSystemDefault flag is stored here but never read in this stub, whereas the
        // library uses it to draw emoji with the system font instead of its bundled images.
        bundle.putBoolean(USE_SYSTEM_DEFAULT_KEY, useSystemDefault);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Activity activity = getActivity();
        float density = activity.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));

        GridView grid = new GridView(activity);
        grid.setNumColumns(8);
        grid.setGravity(Gravity.CENTER);
        grid.setAdapter(new EmojiAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OnEmojiconClickedListener listener = host(OnEmojiconClickedListener.class);
                if (listener != null) {
                    listener.onEmojiconClicked(EMOJICONS[position]);
                }
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        Button backspace = new Button(activity);
        backspace.setText("删除");
        backspace.setTextColor(Color.WHITE);
        backspace.setBackgroundColor(Color.rgb(0x75, 0x75, 0x75));
        backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnEmojiconBackspaceClickedListener listener = host(OnEmojiconBackspaceClickedListener.class);
                if (listener != null) {
                    listener.onEmojiconBackspaceClicked(v);
                }
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (72 * density), (int) (40 * density));
        lp.gravity = Gravity.END;
        root.addView(backspace, lp);
        return root;
    }

    /**
     * Unlike the library, which throws IllegalArgumentException on attach when neither the
     * activity nor the parent fragment implements the listener, this stub returns null, so taps
     * are silently dropped.
     */
    private <L> L host(Class<L> type) {
        if (type.isInstance(getParentFragment())) {
            return type.cast(getParentFragment());
        }
        if (type.isInstance(getActivity())) {
            return type.cast(getActivity());
        }
        return null;
    }

    /**
     * Puts the emoji in place of the selection (or at the cursor).
     */
    public static void input(EditText editText, Emojicon emojicon) {
        if (editText == null || emojicon == null) {
            return;
        }
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        Editable text = editText.getText();
        if (start < 0) {
            text.append(emojicon.getEmoji());
        } else {
            text.replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji(), 0,
                    emojicon.getEmoji().length());
        }
    }

    /**
     * Deletes the selection, or the one character (emoji) before the cursor, as the DEL key does.
     */
    public static void backspace(EditText editText) {
        // The library sends a DEL key event to the EditText; this stub edits the Editable
        // directly, so key listeners on the field never see the press.
        if (editText == null) {
            return;
        }
        Editable text = editText.getText();
        int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
        int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
        if (end < 0) {
            start = end = text.length();
        }
        if (start != end) {
            text.delete(start, end);
        } else if (end > 0) {
            text.delete(Character.offsetByCodePoints(text, end, -1), end);
        }
    }

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    private class EmojiAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return EMOJICONS.length;
        }

        @Override
        public Object getItem(int position) {
            return EMOJICONS[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = (TextView) convertView;
            if (tv == null) {
                tv = new TextView(parent.getContext());
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(24);
                tv.setTextColor(Color.BLACK);
                int pad = (int) (6 * parent.getResources().getDisplayMetrics().density);
                tv.setPadding(0, pad, 0, pad);
            }
            tv.setText(EMOJICONS[position].getEmoji());
            return tv;
        }
    }
}
