/*
 * Static byte and bit helpers with no shared state: reading a little-endian int, copying a slice
 * of an array, writing big-endian 2-, 3- and 4-byte encodings, printing bytes to standard output,
 * placing bytes on the system clipboard as text, and packing a BitSet into bytes.
 */
package de.norrotor.lda.context.service.beam;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.util.BitSet;

public class Utils {
	
	/**
	 * Reads a little-endian int from the first four bytes.
	 */
	public static int byteArrayToInt(byte[] _array) {
		// The masks with 255 stop sign extension, so bytes {0x01, 0x02, 0x03, 0x04} give
		// 0x04030201; the byte order is the reverse of intToByteArray32.
		return (_array[3] &255) << 24 | (_array[2] & 255) << 16 | (_array[1] & 255 ) << 8 | _array[0] & 255;
	}

	/**
	 * @return the sub array, or null if it exceeds the source array
	 */
	public static byte[] getSubArray(byte[] _array, int _start, int _length) {
		if (_start + _length > _array.length) {
			return null;
		}
		byte[] tmp = new byte[_length];
		System.arraycopy(_array, _start, tmp, 0, _length);
		return tmp;
	}

	public static byte[] intToByteArray16(int _i) {
		byte[] b = new byte[2];
		// High byte first, and bits above 16 are dropped, so 0x12345 gives {0x23, 0x45}.
		b[0] = (byte) ((_i >> 8) & 0xFF);
		b[1] = (byte) (_i & 0xFF);
		return b;
	}

	public static byte[] intToByteArray24(int _i) {
		byte[] b = new byte[3];
		b[0] = (byte) ((_i >> 16) & 0xFF);
		b[1] = (byte) ((_i >> 8) & 0xFF);
		b[2] = (byte) (_i & 0xFF);
		return b;
	}

	public static byte[] intToByteArray32(int _i) {
		byte[] b = new byte[4];
		b[0] = (byte) ((_i >> 24) & 0xFF);
		b[1] = (byte) ((_i >> 16) & 0xFF);
		b[2] = (byte) ((_i >> 8) & 0xFF);
		b[3] = (byte) (_i & 0xFF);
		return b;
	}

	public static void printByteArrayChar(byte[] _byteArray) {
		for (byte b : _byteArray) {
			// A negative byte widens with its sign, so -1 prints as the char U+FFFF, not as 255.
			char c = (char) b;
			System.out.print(c);
		}
	}

	public static void printByteArrayInt(byte[] _byteArray) {
		for (byte b : _byteArray) {
			System.out.print(b);
		}
	}

	public static void setClipboard(byte[] _text) {
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		// The bytes are decoded with the platform default charset.
		clipboard.setContents(new StringSelection(new String(_text)), null);
	}

	public static byte[] toByteArray(BitSet _bits) {
		// Sizes to length()/8 + 1, so a BitSet whose highest set bit is 7 gets two bytes, and an
		// empty one gets a single zero byte.
		byte[] bytes = new byte[_bits.length() / 8 + 1];
		for (int i = 0; i < _bits.length(); i++) {
			if (_bits.get(i)) {
				// Bytes are filled from the end: bit 0 is the lowest bit of the last byte, and bit
				// 9 is bit 1 of the second-to-last byte.
				bytes[bytes.length - i / 8 - 1] |= 1 << (i % 8);
			}
		}
		return bytes;
	}

}
