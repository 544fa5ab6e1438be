/*
 * Single-method callback receiving a string key paired with an untyped value object.
 */
package com.belmenex.android.globalMenkul.listener;

public interface KeyValueListener {
    void onValueSet(String key, Object value);
}
