package com.velderex.receiver.mdns;

import android.content.Context;
import android.text.TextUtils;

import loader.LibraryInit;

import app.log.NetUtils;

import app.nativebridge.ReceiverNative;

import java.net.InetAddress;
import java.util.Map;

/**
 * Reference-counted front for the native mDNS side. acquire and release start and stop it;
 * registration calls go straight through.
 */
public class MdnsRegistrar {

	public static int refCount = 0;

	static {
		LibraryInit.init();
	}

	/**
	 * Adds one user of the registrar; the first user starts the native
	 * mDNS side.
	 */
	public synchronized static void acquire(Context context) {
		// Every acquire must be paired with one release. An extra release pushes the count below
		// zero, and the next acquire then does not reach 1, so it does not start the native side.
		refCount++;
		if (refCount == 1) {
			start(context);
		}
	}

	/**
	 * Registers the given service with the native mDNS side.
	 *
	 * @param name is the service name.
	 * @param type is the main service type.
	 * @param domain is the service domain.
	 * @param port is the port that the service runs on.
	 * @param subtypeArray is the subtype list. Each non-empty subtype is appended
	 * to the service type as ",_" followed by the subtype.
	 * @param dataArray is the optional TXT record, passed as key and value arrays.
	 */
	public synchronized static void registerService(String name, String type, String domain,
			int port, String[] subtypeArray, Map<String, String> dataArray) {
		// Keys and values are filled in the same iteration, so data[i] and values[i] always belong
		// together. A null map sends two empty arrays.
		final int n = (dataArray != null ? dataArray.size() : 0);
		String[] data = new String[n];
		String[] values = new String[n];
		if (dataArray != null) {
			int i = 0;
			for (Map.Entry<String, String> entry : dataArray.entrySet()) {
				data[i] = entry.getKey();
				values[i] = entry.getValue();
				i++;
			}
		}
		if ((subtypeArray != null) && (subtypeArray.length > 0)) {
			for (String item : subtypeArray) {
				if (!TextUtils.isEmpty(item)) {
					// For example, type "_x._tcp" with subtypes {"a", "", "b"} becomes
					// "_x._tcp,_a,_b". Null and empty items are skipped.
					type += ",_" + item;
				}
			}
		}
		ReceiverNative.f(name, type, domain, port, data, values);
	}

	/**
	 * Removes one user of the registrar; the last user stops the native
	 * mDNS side.
	 */
	public synchronized static void release() {
		refCount--;
		if (refCount == 0) {
			stop();
		}
	}

	public synchronized static void unregisterService(String sequence) {
		ReceiverNative.f(sequence);
	}

	/**
	 * Calls the native side only while the registrar is in use.
	 */
	public synchronized static void refresh(Context context) {
		// Skipped when the count is zero or below, so a refresh after the last release does not
		// reach the native side.
		if (refCount <= 0) {
			return;
		}
		ReceiverNative.fff();
	}

	public static void setEnabled(boolean action) {
		ReceiverNative.f(action);
	}

	/**
	 * stop and start are not synchronized and leave refCount untouched. Calling them directly
	 * bypasses the counting in acquire and release.
	 */
	public static void stop() {
		ReceiverNative.f();
	}

	/**
	 * Starts the native side with the local address, dots replaced by dashes.
	 */
	public static void start(Context context) {
		InetAddress inetAddress = NetUtils.getLocalAddress();
		String ip = null;
		if (inetAddress != null) {
			ip = inetAddress.getHostAddress().replace('.', '-');
		}
		ReceiverNative.f(context, ip);
	}

	public static void reset() {
		ReceiverNative.ff();
	}
}
