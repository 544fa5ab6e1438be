/*
 * Single-method callback receiving a width and a height as two ints.
 */
package com.belmenex.android.globalMenkul.listener;

public interface IntPairListener {
    void onSizeChanged(int width, int height);
}
