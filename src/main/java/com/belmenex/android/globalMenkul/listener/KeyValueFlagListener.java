/*
 * Single-method callback receiving a string key, a boolean flag and an untyped value object.
 */
package com.belmenex.android.globalMenkul.listener;

public interface KeyValueFlagListener {
    void onValueChanged(String key, boolean flag, Object value);
}
