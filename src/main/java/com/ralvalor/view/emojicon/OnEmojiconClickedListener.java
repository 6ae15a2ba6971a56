package com.ralvalor.view.emojicon;

import com.ralvalor.bean.emojicon.Emojicon;

/**
 * Callback for emojicon clicks; receives the clicked Emojicon.
 */
public interface OnEmojiconClickedListener {

    /**
     * Triggered when an emojicon is clicked
     *
     * @param emojicon
     */
    public void onEmojiconClicked(Emojicon emojicon);

}
