/*
 * LetterTouchListener implements this to scroll the city list.
 */
package com.welvidex.guiyiyun.ui.main.region;

/**
 * 字母条上触摸的字母变化时回调
 */
public interface LetterChangeListener {
    void onTouchingLetterChanged(String letter);
}
