/*
 * Static helpers that compare two objects even when either is null, read an app asset as bytes or
 * as text, and turn colon-separated time text into whole seconds; the asset readers log any
 * failure and return null.
 */
package com.velderex.receiver.app;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class AssetUtils {
	public static boolean equalsNullSafe(final Object A, final Object B) {
		// True for the same reference, including both null; otherwise it uses A.equals, so a null
		// A with a non-null B gives false.
		return A == B || A != null && A.equals(B);
	}

	public static byte[] readAssetBytes(AssetManager assets, String filename) {
		try {
			final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			AssetFileDescriptor fd = assets.openFd(filename);
			final FileInputStream inputStream = fd.createInputStream();
			final byte[] b = new byte[1024*4];
			int l;
			// Stops when read returns -1 at end of stream, or 0.
			while ((l = inputStream.read(b)) > 0) {
				buffer.write(b, 0, l);
			}

			inputStream.close();
			return buffer.toByteArray();
		}
		catch (Throwable e) {
			Log.e("Utils", Log.getStackTraceString(e));
			return null;
		}
	}

	// parses "h:m:s", "m:s" or "s" into seconds, 0 if the text cannot be parsed
	public static int parseTimeToSeconds(String str) {
		int hours = 0;
		int mins = 0;
		int secs = 0;

		try {
			String parts[] = str.split(":");
			if (parts.length == 3) {
				hours =  Integer.parseInt(parts[0]);
				mins =  Integer.parseInt(parts[1]);
				// The seconds are parsed as a float and truncated, so "1:02:03.7" gives 3600 + 120
				// + 3 = 3723.
				secs = (int) Float.parseFloat(parts[2]);
			}
			else if (parts.length == 2) {
				mins =  Integer.parseInt(parts[0]);
				secs = (int) Float.parseFloat(parts[1]);
			}
			else if (parts.length == 1) {
				secs = (int)Float.parseFloat(parts[0]);
			}
			// Text with more than three parts matches no branch and yields 0.
			return hours*60*60 + mins*60 + secs;
		} catch (Throwable t) {
		}

		return 0;
	}

	public static String readAssetText(AssetManager assets, String filename) {
		try {
			final BufferedReader inputStream = new BufferedReader(new InputStreamReader(assets.open(filename)), 8192);
			String text = inputStream.readLine();
			String line;
			while ((line = inputStream.readLine()) != null) {
				// Lines are rejoined with "\n", so any line ending becomes "\n" and no newline
				// follows the last line.
				text += "\n" + line;
			}
			inputStream.close();
			return text;
		} catch (IOException e) {
			Log.e("Utils", Log.getStackTraceString(e));
			return null;
		}
	}
}
