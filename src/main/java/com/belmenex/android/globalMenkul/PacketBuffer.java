package com.belmenex.android.globalMenkul;

import com.belmenex.android.globalMenkul.activities.BaseActivity;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * Accumulates raw socket bytes and cuts them into frames: 0xFF 0xFE, a two-byte little-endian
 * length, then a payload ending in 0xFD. The length counts that terminator.
 */
public class PacketBuffer {
	public byte[] buffer = new byte[0];

	public PacketBuffer() {

	}

	// Paket Ayirici
	public int[] extractPacket() {
		// Returns the first complete frame's payload without the 0xFD, and drops that frame plus
		// every byte before it. With no complete frame, or with a frame whose payload is still
		// incomplete, it returns null and buffer stays as it was.
		// Example: FF FE 03 00 41 42 FD yields {0x41, 0x42}.
		try {
			int startIndex = 0;
			int length;
			while (startIndex < buffer.length) {
				if (((int) buffer[startIndex++] & 0xFF) == 255) {
					if (((int) buffer[startIndex++] & 0xFF) == 254) {
						// start2 handshake bulundu
						length = ((int) buffer[startIndex++] & 0xFF | ((int) buffer[startIndex++] & 0xFF) << 8);
						if (length < 300000) {
							// The rest of this frame has not arrived yet: wait for it instead of
							// scanning its payload for a start marker.
							if (buffer.length < startIndex + length) {
								break;
							}
							if (((int) buffer[startIndex + length - 1] & 0xFF) == 253) {
								length -= 1;

								int[] data = new int[length];
								for (int i = 0; i < length; i++) {
									data[i] = ((int) buffer[startIndex] & 0xFF);
									startIndex++;
								}
								startIndex++;
								byte[] temp = new byte[buffer.length - startIndex];
								System.arraycopy(buffer, startIndex, temp, 0, temp.length);

								buffer = temp;

								return data;
							}
						} else {
							BaseActivity.logDebug("Hatalı paket uzunluğu");
						}
					}
				}
			}
		} catch (Exception err) {
			BaseActivity.logError(err);
		}
		return null;
	}

	/**
	 * Appends up to 300000 bytes per call. End of stream and other I/O errors, such as a reset
	 * connection, are thrown; a socket read timeout or any other exception leaves buffer unchanged.
	 */
	public void readStream(DataInputStream stream) throws IOException {
		byte[] buff;
		buff = new byte[300000];
		try {
			int readLen = stream.read(buff);
			if (readLen == -1) {
				throw new EOFException(); //End of stream
			}
			byte[] temp = new byte[buffer.length + readLen];
			// This only logs; the buffer keeps growing past this size.
			if (temp.length > 300000) {
				BaseActivity.logDebug("HATA Buffer büyümesi!!!" + temp.length);
			}
			System.arraycopy(buffer, 0, temp, 0, buffer.length);
			System.arraycopy(buff, 0, temp, buffer.length, readLen);
			buffer = temp;
		} catch (SocketTimeoutException err) {
			// nothing arrived within the socket's read timeout
		} catch (IOException err) {
			throw err;
		} catch (Exception err) {

		}
	}

	public void clear() {
		buffer = new byte[0];
	}

}
