/*
 * Single-method callback that hands one byte value to its implementer.
 */
package com.belmenex.android.globalMenkul.listener;

public interface ByteListener {
    void onByteReceived(byte value);
}
