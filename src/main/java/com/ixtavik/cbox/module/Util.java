/*
 * Static helpers shared by the module: the SDK log tag, the device API level, an H.264 key-frame
 * check on a buffer, and conversion between dotted IPv4 text and a packed long.
 */
package com.ixtavik.cbox.module;

import android.os.Build;

public class Util {
	public static String TAG = "BJ_CAST_SDK";

	public static int getApiLevel() {
		return Build.VERSION.SDK_INT;
	}

	public static boolean isAvcKeyFrame(ComBuffer comBuffer) {
		byte[] pBuffer = comBuffer.getBuffer();
		if (comBuffer.getLen() < 8) {
			return false;
		}
		int naltype = 0;
		// Accepts a 00 00 01 or 00 00 00 01 start code. With 00 00 00 01 65 the type is 0x65 &
		// 0x1f = 5, so the result is true. Without either start code the type stays 0 and the
		// result is false.
		if (pBuffer[0] == 0 && pBuffer[1] == 0 && pBuffer[2] == 1) {
			naltype = pBuffer[3] & 0x1f;
		} else if (pBuffer[0] == 0 && pBuffer[1] == 0 && pBuffer[2] == 0
				&& pBuffer[3] == 1) {
			naltype = pBuffer[4] & 0x1f;
		}
		boolean ret = (naltype == 7 || naltype == 5);// SPS or IDR
		return ret;
	}

	public static String longIPToStringIP(long address) {
		return Long.toString((address >> 24) & 0xFF) + "."
				+ Long.toString((address >> 16) & 0xFF) + "."
				+ Long.toString((address >> 8) & 0xFF) + "."
				+ Long.toString((address >> 0) & 0xFF);
	}

	public static long stringIPToLongIP(String ip) {
		// Each section is shifted in by 8 bits with no range check, so "1.2" gives 258, and a
		// non-numeric section throws NumberFormatException.
		String[] ipSection = ip.split("\\.");
		long ret = 0;
		for (int i = 0; i < ipSection.length; i++) {
			if (i > 0) {
				ret <<= 8;
			}
			ret |= Integer.parseInt(ipSection[i]);
		}
		return ret;
	}
}
