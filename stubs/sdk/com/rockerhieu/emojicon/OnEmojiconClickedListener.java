// Stand-in for com.rockerhieu.emojicon.OnEmojiconClickedListener (emojicon library): what the
// activity holding an EmojiconsFragment implements to get the picked emoji.
package com.rockerhieu.emojicon;

import com.rockerhieu.emojicon.emoji.Emojicon;

public interface OnEmojiconClickedListener {
    void onEmojiconClicked(Emojicon emojicon);
}
