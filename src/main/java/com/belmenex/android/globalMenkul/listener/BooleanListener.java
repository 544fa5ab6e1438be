/*
 * Single-method callback that hands one boolean value to its implementer.
 */
package com.belmenex.android.globalMenkul.listener;

public interface BooleanListener {
    void onBooleanChanged(boolean value);
}
