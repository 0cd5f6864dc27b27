/*
 * Bridges the app's UI and a background client service in both directions through one shared
 * helper. Commands such as connect, log in, play and mute are packed into Messages, queued on a
 * Handler and then forwarded to static BOClientService calls. Broadcasts coming back from the
 * service update the shared device state: the standby and connected lists, the current device, the
 * PIN-code device and the connecting flag. Each broadcast is then re-sent under a BOCLIENTHELPER_
 * action for screens to consume. The helper also runs the screen-capture consent flow and hands
 * the result to the service. CreateSharedInstance must run before SharedInstance returns anything,
 * and ReleaseSharedInstance unregisters the receiver.
 */
package com.quatalio.astros_server;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quatalio.astros_server.beamOp.ErrorCode;
import com.quatalio.astros_server.beamOp.event.BaseEvent;
import com.quatalio.astros_server.groupsharing.GroupSharingConnectedAdapter;
import com.quatalio.astros_server.groupsharing.GroupSharingData;
import com.quatalio.astros_server.groupsharing.GroupSharingStandbyListAdapter;
import com.quatalio.astros_server.miraair.BOActivity;
import com.quatalio.astros_server.miraair.service.BOClientService;
import com.quatalio.astros_server.util.BOClientCommon;
import com.quatalio.astros_server.util.EventBusUtils;
import com.quatalio.astros_server.util.GsonBean;
import com.quatalio.astros_server.util.SPHelper;

import java.util.ArrayList;

public class BOClientHelper {
	public static final String logTag = "BOClientHelper";

	/**
	 * Process-wide singleton, read and written only while holding lock; it is null before
	 * CreateSharedInstance and after ReleaseSharedInstance.
	 */
	public static BOClientHelper instance = null;
	public static final Object lock = new Object();
	public static final int RECORD_AUDIO_REQUEST_CODE = 42302;
	/**
	 * The activity is kept for the helper's lifetime, while context holds the application context
	 * so broadcasts and service calls do not depend on that activity; release() sets both to null.
	 */
	public Activity activity = null;
	public Context context = null;
	public BroadcastReceiver receiver;
	public Handler handler;
	public boolean isLoginDialogCancel = false;
	/**
	 * Both lists are replaced wholesale from JSON on each BOCLIENT_UPDATE_DEVICE_LIST broadcast
	 * and are guarded by mStandbyListMutex; they stay null until the first such broadcast arrives.
	 */
	public ArrayList<GroupSharingData> mStandbyList = null;
	public ArrayList<GroupSharingData> mConnectedList = null;
	public Object mStandbyListMutex = new Object();
	/**
	 * mCurrentDev, mCurrentDevUID, mCurrentDevName and mConnecting are guarded together by
	 * mCurrentDevMutex; the three device fields are set together and cleared together.
	 */
	public GroupSharingData mCurrentDev = null;
	public String mCurrentDevUID = null;
	public String mCurrentDevName = null;
	public Object mCurrentDevMutex = new Object();
	/**
	 * Records which device last asked for a PIN code, with a display name that falls back to the
	 * UID when the device is in neither list.
	 */
	public String mPinCodeDevUID = null;
	public String mPinCodeDevName = null;
	public Object mPinCodeDevUIDMutex = new Object();
	/**
	 * Cleared when a SET_STATE broadcast reports the connected state, on a connection failure, and
	 * on BOCLIENT_CONNECTED.
	 */
	public boolean mConnecting = false;
	public static int REQUEST_CODE = 42302;
	/**
	 * The stored screen-capture consent; a result code of 0 with null data means there is no
	 * usable grant, which is what requestMediaProjectionPermission checks before prompting again.
	 */
	public int projectionRequestCode = 0;
	public int projectionResultCode = 0;
	public Intent projectionResultData = null;
	public int mLoginErrorCode = ErrorCode.eErrorCodeSuccess.value();
	public GroupSharingStandbyListAdapter mGroupSharingStandbyListAdapter;
	public GroupSharingConnectedAdapter mGroupSharingConnectedAdapter;

	/**
	 * Copies the reference under lock so a caller on any thread sees the latest create or release;
	 * the result may be null.
	 */
	public static BOClientHelper SharedInstance() {
		BOClientHelper instance = null;
		synchronized (lock) {
			instance = BOClientHelper.instance;
		}
		return instance;
	}

	/**
	 * Returns the invalid code for a null activity, otherwise success. A second call keeps the
	 * existing instance, so the first activity passed stays the one that is stored.
	 */
	public static int CreateSharedInstance(Activity aActivity) {
		int result = ErrorCode.eErrorCodeSuccess.value();
		if (aActivity == null) {
			result = ErrorCode.eErrorCodeInvalid.value();
		} else {
			synchronized (lock) {
				if (BOClientHelper.instance == null) {
					BOClientHelper.instance = new BOClientHelper(aActivity);
				} else {
					result = ErrorCode.eErrorCodeSuccess.value();
				}
			}
		}
		return result;
	}

	/**
	 * Calls release() before clearing the reference, so the receiver is unregistered while the
	 * instance can still reach its context.
	 */
	public static void ReleaseSharedInstance() {
		synchronized (lock) {
			if (BOClientHelper.instance != null) {
				BOClientHelper.instance.release();
				BOClientHelper.instance = null;
			}
		}
	}

	/**
	 * The helper must be constructed on a thread with a Looper, because the no-argument Handler
	 * constructor binds to the calling thread's Looper and throws if that thread has none.
	 */
	public BOClientHelper(Activity aActivity) {
		activity = aActivity;
		context = activity.getApplicationContext();
		// Both adapters are created before the receiver is registered, because the device-list
		// branch of the receiver pushes into them.
		mGroupSharingStandbyListAdapter = new GroupSharingStandbyListAdapter(BOActivity.get());
		mGroupSharingConnectedAdapter = new GroupSharingConnectedAdapter();
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context receiverContext, Intent intent) {
				// Refreshes both lists under the mutex and tells listeners to re-read them. It
				// then feeds each adapter a copy with this device's own entry removed. For
				// example, a standby list [A, B, Self] where Self matches SPHelper's device name
				// gives the adapter [A, B].
				if (intent.getAction().equals("BOCLIENT_UPDATE_DEVICE_LIST")) {
					String standby_list = intent.getStringExtra("STANDBY_LIST");
					Log.i(logTag, "UPDATE_DEVICE_LIST raw standby: " + standby_list);
					synchronized (mStandbyListMutex) {
						// The same STANDBY_LIST extra that was logged above is parsed again here;
						// GsonBean decides what an absent or malformed string yields.
						mStandbyList = GsonBean.GsonParsing(intent.getStringExtra("STANDBY_LIST"));
						mConnectedList = GsonBean.GsonParsing(intent.getStringExtra("CONNECTED_LIST"));
						Intent updateListIntent = new Intent();
						updateListIntent.setAction("BOCLIENTHELPER_UPDATE_DEVICE_LIST");
						context.sendBroadcast(updateListIntent);

					}

					if (mGroupSharingStandbyListAdapter != null) {
						String myDeviceName = SPHelper.get().deviceName();
						ArrayList<GroupSharingData> newList = new ArrayList<GroupSharingData>();
						for (GroupSharingData every : SharedInstance().mStandbyList) {
							if (!every.getDeviceName().equals(myDeviceName)) {
								newList.add(every);
							}
						}
						mGroupSharingStandbyListAdapter.addAllItem(newList);

					} else {
						Log.e(logTag, "mGroupSharingStandbyListAdapter is null!");
					}
					if (mGroupSharingConnectedAdapter != null) {
						String myDeviceName = SPHelper.get().deviceName();
						ArrayList<GroupSharingData> newList = new ArrayList<GroupSharingData>();
						for (GroupSharingData every : SharedInstance().mConnectedList) {
							if (!every.getDeviceName().equals(myDeviceName)) {
								newList.add(every);
							}
						}
						mGroupSharingConnectedAdapter.addAllItem(newList);
					} else {
						Log.e(logTag, "mGroupSharingConnectedAdapter is null!");
					}
				} else if (intent.getAction().equals("BOCLIENT_SET_STATE")) {
					// Missing extras default to -1 for both states. A state change for the current
					// device, compared case-insensitively so "abc" matches "ABC", updates its
					// stored state and notifies stateChangeListener. A connected state adopts the
					// device as current only if none is set. An offline or standby state for the
					// current device clears it. The event is always re-broadcast.
					String uid = null;
					int oldState = -1;
					int newState = -1;
					uid = intent.getStringExtra("UID");
					oldState = intent.getIntExtra("OLD_STATE", -1);
					newState = intent.getIntExtra("NEW_STATE", -1);
					Log.i(logTag, "SET STATE: " + uid + " " + oldState + " => " + newState);
					synchronized (mCurrentDevMutex) {
						if (mCurrentDev != null) {
							if (mCurrentDev.getGsid().compareToIgnoreCase(uid) == 0) {
								mCurrentDev.setState(newState);
								stateChangeListener.onStateChange(uid, oldState, newState);
							}
						}
					}
					if (newState == BOClientCommon.BOP_DEVICE_STATE_CONNECTED) {
						// The lookup takes mStandbyListMutex before mCurrentDevMutex is entered,
						// so the two locks are not held together in this step.
						GroupSharingData dev = getDevByUID(uid);
						synchronized (mCurrentDevMutex) {
							if (mCurrentDev == null && dev != null) {
								mCurrentDev = dev;
								mCurrentDevUID = dev.getGsid();
								mCurrentDevName = dev.getDeviceName();
							}
							mConnecting = false;
						}
					} else if (newState == BOClientCommon.BOP_DEVICE_STATE_OFFLINE || newState == BOClientCommon.BOP_DEVICE_STATE_STANDBY) {
						synchronized (mCurrentDevMutex) {
							if (mCurrentDev != null) {
								if (mCurrentDev.getGsid().compareToIgnoreCase(uid) == 0) {
									mCurrentDev = null;
									mCurrentDevUID = null;
									mCurrentDevName = null;
								}
							}
						}
					}
					Intent connectIntent = new Intent();
					connectIntent.setAction("BOCLIENTHELPER_SET_STATE");
					connectIntent.putExtra("UID", uid);
					connectIntent.putExtra("OLD_STATE", oldState);
					connectIntent.putExtra("NEW_STATE", newState);
					context.sendBroadcast(connectIntent);
				} else if (intent.getAction().equals("BOCLIENT_CONNECTION_FAILED")) {
					// A failed connection to the current device drops it. mConnecting is cleared
					// whatever the UID, so the pending attempt is treated as ended either way.
					String uid = intent.getStringExtra("UID");
					int errorCode = intent.getIntExtra("ERROR_CODE", ErrorCode.eErrorCodeUnknown.value());
					Log.e(logTag, "CLIENT CONNECTION FAILED: " + uid + " " + errorCode);
					synchronized (mCurrentDevMutex) {
						if (mCurrentDev != null) {
							if (mCurrentDev.getGsid().compareToIgnoreCase(uid) == 0) {
								mCurrentDev = null;
								mCurrentDevUID = null;
								mCurrentDevName = null;
							}
						}
						mConnecting = false;
					}
					Intent connectIntent = new Intent();
					connectIntent.putExtra("UID", uid);
					connectIntent.putExtra("ERROR_CODE", errorCode);
					connectIntent.setAction("BOCLIENTHELPER_CLIENT_CONNECTION_FAILED");
					context.sendBroadcast(connectIntent);
				} else if (intent.getAction().equals("BOCLIENT_CONNECTED")) {
					// Only the connecting flag changes here; the current device is set by the
					// SET_STATE connected path, not by this event.
					String uid = intent.getStringExtra("UID");
					Log.i(logTag, "CLIENT CONNECTED: " + uid);
					synchronized (mCurrentDevMutex) {
						mConnecting = false;
					}
					Intent connectIntent = new Intent();
					connectIntent.putExtra("UID", uid);
					connectIntent.setAction("BOCLIENTHELPER_CLIENT_CONNECTED");
					context.sendBroadcast(connectIntent);
				} else if (intent.getAction().equals("BOCLIENT_DISCONNECTED")) {
					// Clears the current device when it matches the UID, but leaves mConnecting as
					// it is.
					String uid = intent.getStringExtra("UID");
					Log.i(logTag, "CLIENT DISCONNECTED: " + uid);
					synchronized (mCurrentDevMutex) {
						if (mCurrentDev != null) {
							if (mCurrentDev.getGsid().compareToIgnoreCase(uid) == 0) {
								mCurrentDev = null;
								mCurrentDevUID = null;
								mCurrentDevName = null;
							}
						}
					}
					Intent connectIntent = new Intent();
					connectIntent.putExtra("UID", uid);
					connectIntent.setAction("BOCLIENTHELPER_CLIENT_DISCONNECTED");
					context.sendBroadcast(connectIntent);
				} else if (intent.getAction().equals("BOCLIENT_SET_CAPABILITIES")) {
					// The capabilities string travels under the extra key "0" both in and out, so
					// receivers must read that same key.
					String capabilities = intent.getStringExtra("0");
					Log.i(logTag, "CLIENT_SET_CAPABILITIES: " + capabilities);
					Intent connectIntent = new Intent();
					connectIntent.putExtra("0", capabilities);
					connectIntent.setAction("BOCLIENTHELPER_CLIENT_SET_CAPABILITIES");
					context.sendBroadcast(connectIntent);
				} else if (intent.getAction().equals("BOCLIENT_SET_PIN_CODE_CONFIG")) {
					// The PIN type and length default to -1 when absent; the resolved name lets a
					// PIN prompt show a device name rather than a raw UID whenever the device is
					// listed.
					String uid = intent.getStringExtra("UID");
					int type = intent.getIntExtra("PIN_CODE_TYPE", -1);
					int length = intent.getIntExtra("PIN_CODE_LENGTH", -1);
					Log.i(logTag, "SET PIN CODE CONFIG: " + uid + " " + type + " " + length);
					GroupSharingData dev = getDevByUID(uid);
					synchronized (mPinCodeDevUIDMutex) {
						mPinCodeDevUID = uid;
						mPinCodeDevName = (dev != null ? dev.getDeviceName() : uid);
					}
					Intent connectIntent = new Intent();
					connectIntent.setAction("BOCLIENTHELPER_SET_PIN_CODE_CONFIG");
					connectIntent.putExtra("UID", uid);
					connectIntent.putExtra("PIN_CODE_TYPE", type);
					connectIntent.putExtra("PIN_CODE_LENGTH", length);
					context.sendBroadcast(connectIntent);
				} else if (intent.getAction().equals("BOCLIENT_LOGIN_FAILED")) {
					String uid = intent.getStringExtra("UID");
					int errorCode = intent.getIntExtra("ERROR_CODE", ErrorCode.eErrorCodeUnknown.value());
					Log.e(logTag, "LOGIN FAILED: " + uid + " " + errorCode);
					Intent connectIntent = new Intent();
					connectIntent.setAction("BOCLIENTHELPER_CLIENT_LOGIN_FAILED");
					connectIntent.putExtra("UID", uid);
					connectIntent.putExtra("ERROR_CODE", errorCode);
					context.sendBroadcast(connectIntent);
				} else if (intent.getAction().equals("BOCLIENT_LOGGED_IN")) {
					String uid = intent.getStringExtra("UID");
					Log.i(logTag, "LOGGED IN: " + uid);
					Intent connectIntent = new Intent();
					connectIntent.setAction("BOCLIENTHELPER_CLIENT_LOGGED_IN");
					connectIntent.putExtra("UID", uid);
					context.sendBroadcast(connectIntent);
				} else if (intent.getAction().equals("BOCLIENT_OPEN_STREAM_FAILED")) {
					// Stream events pass their stream id through unchanged, with -1 when the extra
					// is missing.
					String uid = intent.getStringExtra("UID");
					long sid = intent.getLongExtra("STREAM_ID", -1);
					int errorCode = intent.getIntExtra("ERROR_CODE", ErrorCode.eErrorCodeUnknown.value());
					Log.e(logTag, "OPEN STREAM FAILED: " + uid + " " + sid + " " + errorCode);
					Intent connectIntent = new Intent();
					connectIntent.setAction("BOCLIENTHELPER_CLIENT_OPEN_STREAM_FAILED");
					connectIntent.putExtra("UID", uid);
					connectIntent.putExtra("STREAM_ID", sid);
					connectIntent.putExtra("ERROR_CODE", errorCode);
					context.sendBroadcast(connectIntent);
				} else if (intent.getAction().equals("BOCLIENT_STREAM_OPENED")) {
					String uid = intent.getStringExtra("UID");
					long sid = intent.getLongExtra("STREAM_ID", -1);
					Log.i(logTag, "STREAM OPENED: " + uid + " " + sid);
					Intent connectIntent = new Intent();
					connectIntent.putExtra("UID", uid);
					connectIntent.putExtra("STREAM_ID", sid);
					connectIntent.setAction("BOCLIENTHELPER_CLIENT_STREAM_OPENED");
					context.sendBroadcast(connectIntent);
				} else if (intent.getAction().equals("BOCLIENT_STREAM_WILL_BE_CLOSED")) {
					String uid = intent.getStringExtra("UID");
					long sid = intent.getLongExtra("STREAM_ID", -1);
					Log.i(logTag, "STREAM WILL BE CLOSED: " + uid + " " + sid);
					Intent connectIntent = new Intent();
					connectIntent.setAction("BOCLIENTHELPER_CLIENT_STREAM_WILL_BE_CLOSED");
					connectIntent.putExtra("UID", uid);
					connectIntent.putExtra("STREAM_ID", sid);
					context.sendBroadcast(connectIntent);
				} else if (intent.getAction().equals("BOCLIENT_STREAM_CLOSED")) {
					String uid = intent.getStringExtra("UID");
					long sid = intent.getLongExtra("STREAM_ID", -1);
					Log.i(logTag, "STREAM CLOSED: " + uid + " " + sid);
					Intent connectIntent = new Intent();
					connectIntent.putExtra("UID", uid);
					connectIntent.putExtra("STREAM_ID", sid);
					connectIntent.setAction("BOCLIENTHELPER_CLIENT_STREAM_CLOSED");
					context.sendBroadcast(connectIntent);
				} else if (intent.getAction().equals("BOCLIENT_START_STREAM_FAILED")) {
					// Adds a NAME extra, resolved through getDevByUID with the UID as fallback, so
					// an error message can name the device.
					String uid = intent.getStringExtra("UID");
					long sid = intent.getLongExtra("STREAM_ID", -1);
					int errorCode = intent.getIntExtra("ERROR_CODE", ErrorCode.eErrorCodeUnknown.value());
					Log.e(logTag, "START STREAM FAILED: " + uid + " " + sid + " " + errorCode);
					GroupSharingData dev = getDevByUID(uid);
					String name = (dev != null) ? dev.getDeviceName() : uid;
					Intent connectIntent = new Intent();
					connectIntent.putExtra("UID", uid);
					connectIntent.putExtra("NAME", name);
					connectIntent.putExtra("STREAM_ID", sid);
					connectIntent.putExtra("ERROR_CODE", errorCode);
					connectIntent.setAction("BOCLIENTHELPER_CLIENT_START_STREAM_FAILED");
					context.sendBroadcast(connectIntent);
				} else if (intent.getAction().equals("BOCLIENT_STREAM_STARTED")) {
					String uid = intent.getStringExtra("UID");
					long sid = intent.getLongExtra("STREAM_ID", -1);
					Log.i(logTag, "STREAM STARTED: " + uid + " " + sid);
					Intent connectIntent = new Intent();
					connectIntent.setAction("BOCLIENTHELPER_CLIENT_STREAM_STARTED");
					connectIntent.putExtra("UID", uid);
					connectIntent.putExtra("STREAM_ID", sid);
					context.sendBroadcast(connectIntent);
				} else if (intent.getAction().equals("BOCLIENT_STREAM_STOPPED")) {
					String uid = intent.getStringExtra("UID");
					long sid = intent.getLongExtra("STREAM_ID", -1);
					Log.i(logTag, "STREAM STOPPED: " + uid + " " + sid);
					Intent connectIntent = new Intent();
					connectIntent.setAction("BOCLIENTHELPER_CLIENT_STREAM_STOPPED");
					connectIntent.putExtra("UID", uid);
					connectIntent.putExtra("STREAM_ID", sid);
					context.sendBroadcast(connectIntent);
				} else if (intent.getAction().equals("BOCLIENT_KICK_OUT")) {
					// The name is resolved before disconnect is queued. disconnect only posts to
					// the handler, so the service call does not run within this branch.
					String uid = intent.getStringExtra("UID");
					int reason = intent.getIntExtra("REASON", ErrorCode.eErrorCodeUnknown.value());
					Log.w(logTag, "KICK OUT: " + uid + " " + reason);
					GroupSharingData dev = getDevByUID(uid);
					String name = (dev != null) ? dev.getDeviceName() : uid;
					disconnect(uid);
					Intent connectIntent = new Intent();
					connectIntent.setAction("BOCLIENTHELPER_CLIENT_KICK_OUT");
					connectIntent.putExtra("UID", uid);
					connectIntent.putExtra("NAME", name);
					connectIntent.putExtra("REASON", reason);
					context.sendBroadcast(connectIntent);
				} else if (intent.getAction().equals("BOCLIENT_ERROR")) {
					String uid = intent.getStringExtra("UID");
					int errorCode = intent.getIntExtra("ERROR_CODE", ErrorCode.eErrorCodeUnknown.value());
					Log.e(logTag, "CLIENT_ERROR: " + uid + " " + errorCode);
					Intent connectIntent = new Intent();
					connectIntent.setAction("BOCLIENTHELPER_CLIENT_ERROR");
					connectIntent.putExtra("UID", uid);
					connectIntent.putExtra("ERROR_CODE", errorCode);
					context.sendBroadcast(connectIntent);
				} else if (intent.getAction().equals("BOCLIENT_ONE_TO_MANY_MAXIMUM_ERROR")) {
					// Like the start-stream failure, it adds a display name for the device that
					// refused the extra connection.
					String uid = intent.getStringExtra("UID");
					Log.e(logTag, "ONE TO MANY MAXIMUM ERROR: " + uid);
					GroupSharingData dev = getDevByUID(uid);
					String name = (dev != null) ? dev.getDeviceName() : uid;
					Intent connectIntent = new Intent();
					connectIntent.setAction("BOCLIENTHELPER_ONE_TO_MANY_MAXIMUM");
					connectIntent.putExtra("UID", uid);
					connectIntent.putExtra("NAME", name);
					context.sendBroadcast(connectIntent);
				}
			}
		};

		// Every public command method posts one of these message codes, and each handle method
		// runs here on the Looper thread that built the helper.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case BOClientCommon.MESSAGE_BOCLIENT_CONNECT: {
						handleConnect(msg);
						break;
					}
					case BOClientCommon.MESSAGE_BOCLIENT_DISCONNECT: {
						handleDisconnect(msg);
						break;
					}
					case BOClientCommon.MESSAGE_BOCLIENT_LOGIN: {
						handleLogIn(msg);
						break;
					}
					case BOClientCommon.MESSAGE_BOCLIENT_LOGOUT: {
						handleLogOut(msg);
						break;
					}
					case BOClientCommon.MESSAGE_BOCLIENT_PLAY: {
						handlePlay(msg);
						break;
					}
					case BOClientCommon.MESSAGE_BOCLIENT_STOP: {
						handleStop(msg);
						break;
					}
					case BOClientCommon.MESSAGE_BOCLIENT_MUTE: {
						handleMute(msg);
						break;
					}
					case BOClientCommon.MESSAGE_BOCLIENT_UNMUTE: {
						handleUnmute(msg);
						break;
					}
					case BOClientCommon.MESSAGE_BOCLIENT_SET_LOG_LEVEL: {
						handleSetLogLevel(msg);
						break;
					}
					case BOClientCommon.MESSAGE_BOCLIENT_SET_LOG_PATH: {
						handleSetLogPath(msg);
						Log.i(logTag, "MESSAGE_BOCLIENT_SET_LOG_PATH, aMessage=" + msg);
						break;
					}
					case BOClientCommon.MESSAGE_BOCLIENT_LOG_OP: {
						handleLogOp(msg);
						break;
					}
					case BOClientCommon.MESSAGE_BOCLIENT_LOG_API: {
						handleLogApi(msg);
						break;
					}
					case BOClientCommon.MESSAGE_BOCLIENT_LOG_CALLBACK: {
						handleLogCallback(msg);
						break;
					}
					case BOClientCommon.MESSAGE_BOCLIENT_LOG: {
						handleLog(msg);
						break;
					}
					default:
						break;
				}
			}
		};
		// The receiver is registered before the service is opened, so non-sticky broadcasts that
		// the service sends once started are not lost.
		registerReceiver();
		/** 啟動 Service */
		Intent serviceIntent = new Intent();
		BOClientService.Open(context, serviceIntent);
	}

	/**
	 * Both notify methods do nothing once release() has set context to null.
	 */
	public final void notifyPermissionGranted() {
		if (context != null) {
			Intent connectIntent = new Intent();
			connectIntent.setAction("BOCLIENTHELPER_PERMISSION_GRANTED");
			context.sendBroadcast(connectIntent);
		}
	}

	public final void notifyPermissionUngranted() {
		if (context != null) {
			Intent connectIntent = new Intent();
			connectIntent.setAction("BOCLIENTHELPER_PERMISSION_UNGRANTED");
			context.sendBroadcast(connectIntent);
		}
	}

	public final void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("BOCLIENT_UPDATE_DEVICE_LIST");
		intentFilter.addAction("BOCLIENT_SET_STATE");
		intentFilter.addAction("BOCLIENT_CONNECTION_FAILED");
		intentFilter.addAction("BOCLIENT_CONNECTED");
		intentFilter.addAction("BOCLIENT_DISCONNECTED");
		intentFilter.addAction("BOCLIENT_SET_CAPABILITIES");
		intentFilter.addAction("BOCLIENT_SET_PIN_CODE_CONFIG");
		intentFilter.addAction("BOCLIENT_LOGIN_FAILED");
		intentFilter.addAction("BOCLIENT_LOGGED_IN");
		intentFilter.addAction("BOCLIENT_OPEN_STREAM_FAILED");
		intentFilter.addAction("BOCLIENT_STREAM_OPENED");
		intentFilter.addAction("BOCLIENT_STREAM_WILL_BE_CLOSED");
		intentFilter.addAction("BOCLIENT_STREAM_CLOSED");
		intentFilter.addAction("BOCLIENT_START_STREAM_FAILED");
		intentFilter.addAction("BOCLIENT_STREAM_STARTED");
		intentFilter.addAction("BOCLIENT_STREAM_STOPPED");
		intentFilter.addAction("BOCLIENT_KICK_OUT");
		intentFilter.addAction("BOCLIENT_ERROR");
		intentFilter.addAction("BOCLIENT_ONE_TO_MANY_MAXIMUM_ERROR");
		// On API 33 and above the receiver is registered as not exported, so only broadcasts sent
		// from within this app are delivered to it.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, intentFilter);
		}
	}

	public final void unregisterReceiver() {
		context.unregisterReceiver(receiver);
	}

	/**
	 * Because context is set to null here, a second call skips unregisterReceiver. Every later
	 * handle method also skips its service call, since each one checks context first.
	 */
	public void release() {
		if (context != null) {
			unregisterReceiver();
			context = null;
		}
		activity = null;
	}

	/**
	 * Reuses a stored grant and reports it as granted without prompting. Otherwise it launches the
	 * system consent screen, whose answer arrives in onActivityResult.
	 */
	public void requestMediaProjectionPermission(Activity activity) {
		if (projectionResultCode != 0 && projectionResultData != null) {
			notifyPermissionGranted();
			Log.i(logTag, "requestProjection_02");
		} else {
			startActivityForResult(activity);
			Log.i(logTag, "requestProjection_01");
		}
	}

	/**
	 * The permission answer goes to the activity's onRequestPermissionsResult under
	 * RECORD_AUDIO_REQUEST_CODE; this class does not receive it.
	 */
	public void requestRecordAudioPermission(Activity activity) {
		if (hasRecordAudioPermission(activity)) {
			Log.i(logTag, "Manifest.permission.RECORD_AUDIO: PERMISSION GRANTED");
		} else {
			activity.requestPermissions(new String[]{
							Manifest.permission.RECORD_AUDIO
					},
					BOClientHelper.RECORD_AUDIO_REQUEST_CODE);
		}
	}

	/**
	 * Returns true only for the request code stored by startActivityForResult, so the caller can
	 * tell whether this helper consumed the result.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		boolean result = false;
		Log.i(logTag, "onActivityResult: " + requestCode + " " + resultCode + " " + data);
		if (requestCode == projectionRequestCode) {
			projectionResultCode = resultCode;
			projectionResultData = data;
			// On consent, the grant is passed to the service and announced. Audio permission is
			// requested next, and an UnlockEvent is posted for the current device UID, which may
			// be null, marked as a client request.
			if (resultCode == Activity.RESULT_OK) {
				Log.i(logTag, "onActivityResult: OK");
				BOClientService.SetPermissionData(context, projectionResultCode, projectionResultData);
				notifyPermissionGranted();
				requestRecordAudioPermission(activity);
				BaseEvent event = new BaseEvent(mCurrentDevUID);
				event.setClientRequest(true);
				EventBusUtils.post("UnlockEvent", event);
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Log.i(logTag, "onActivityResult: CANCEL");
				// A refused grant is reset to the no-grant state, the current device is
				// disconnected, and the cleared data is still passed to the service so it drops
				// any earlier grant.
				projectionResultCode = 0;
				projectionResultData = null;
				synchronized (mCurrentDevMutex) {
					if (mCurrentDevUID != null) {
						disconnect(mCurrentDevUID);
					}
				}
				BOClientService.SetPermissionData(context, projectionResultCode, projectionResultData);
				notifyPermissionUngranted();
			} else {
				// Any result code other than OK or CANCELED is handled the same way as a refusal.
				Log.e(logTag, "onActivityResult: " + requestCode + " " + resultCode);
				projectionResultCode = 0;
				projectionResultData = null;
				synchronized (mCurrentDevMutex) {
					if (mCurrentDevUID != null) {
						disconnect(mCurrentDevUID);
					}
				}
				BOClientService.SetPermissionData(context, projectionResultCode, projectionResultData);
				notifyPermissionUngranted();
			}
			result = true;
		}
		return result;
	}

	/**
	 * Like the other public commands, it only queues a message. The service call happens later on
	 * the handler's thread, and is skipped if the helper has been released by then.
	 */
	public void connect(String aUID) {
		Log.d(logTag, "CONNECT " + aUID);
		handler.sendMessage(Message.obtain(handler, BOClientCommon.MESSAGE_BOCLIENT_CONNECT, aUID));
	}

	public final void handleConnect(Message aMessage) {
		Log.d(logTag, "MESSAGE: CONNECT " + aMessage.obj);
		if (context != null) {
			BOClientService.Connect(context, (String) aMessage.obj);
		}
	}

	public void disconnect(String aUID) {
		handler.sendMessage(Message.obtain(handler, BOClientCommon.MESSAGE_BOCLIENT_DISCONNECT, aUID));
	}

	public final void handleDisconnect(Message aMessage) {
		Log.d(logTag, "MESSAGE: DISCONNECT");
		if (context != null) {
			BOClientService.Disconnect(context, (String) aMessage.obj);
			// Resets the login-dialog flag only when the disconnect is actually forwarded to the
			// service.
			isLoginDialogCancel = false;
		}
	}

	/**
	 * Searches the standby list first, then the connected list, and returns the first
	 * case-insensitive GSID match, or null. For example, "abc" finds a standby entry "AbC". Null
	 * lists count as empty, but uid itself must not be null because it is dereferenced.
	 */
	public GroupSharingData getDevByUID(String uid) {
		GroupSharingData result = null;
		synchronized (mStandbyListMutex) {
			for (GroupSharingData dev : mStandbyList != null ? mStandbyList : new ArrayList<GroupSharingData>()) {
				if (uid.compareToIgnoreCase(dev.getGsid()) == 0) {
					result = dev;
					break;
				}
			}
			if (result == null) {
				for (GroupSharingData dev : mConnectedList != null ? mConnectedList : new ArrayList<GroupSharingData>()) {
					if (uid.compareToIgnoreCase(dev.getGsid()) == 0) {
						result = dev;
						break;
					}
				}
			}
		}
		return result;
	}

	public void logOut(String uid) {
		handler.sendMessage(Message.obtain(handler, BOClientCommon.MESSAGE_BOCLIENT_LOGOUT, uid));
	}

	public final void handleLogOut(Message aMessage) {
		Log.d(logTag, "MESSAGE: LOG OUT");
		if (context != null) {
			BOClientService.LogOut(context, (String) aMessage.obj);
		}
	}

	/**
	 * The stream index travels in the bundle under "POSITION", which handlePlay reads back. Audio
	 * permission is requested through BOActivity.mInstance before the play request is queued.
	 */
	public void play(String uid, int sid) {
		Log.d(logTag, "PLAY");
		Bundle bundle = new Bundle();
		bundle.putString("UID", uid);
		bundle.putInt("POSITION", sid);
		requestRecordAudioPermission(BOActivity.mInstance);
		handler.sendMessage(Message.obtain(handler, BOClientCommon.MESSAGE_BOCLIENT_PLAY, bundle));
	}

	public final void handlePlay(Message message) {
		Log.d(logTag, "MESSAGE: PLAY");
		if (context != null) {
			Bundle bundle = (Bundle) message.obj;
			String uid = bundle.getString("UID");
			int sid = bundle.getInt("POSITION");
			BOClientService.Play(context, uid, sid);
		}
	}

	public void stop(String uid) {
		Bundle bundle = new Bundle();
		bundle.putString("UID", uid);
		requestRecordAudioPermission(BOActivity.mInstance);
		handler.sendMessage(Message.obtain(handler, BOClientCommon.MESSAGE_BOCLIENT_STOP, uid));
	}

	public final void handleStop(Message aMessage) {
		Log.d(logTag, "MESSAGE: STOP");
		if (context != null) {
			BOClientService.Stop(context, (String) aMessage.obj);
		}
	}

	public void mute(String uid) {
		handler.sendMessage(Message.obtain(handler, BOClientCommon.MESSAGE_BOCLIENT_MUTE, uid));
	}

	public final void handleMute(Message aMessage) {
		Log.d(logTag, "MESSAGE: MUTE");
		if (context != null) {
			BOClientService.Mute(context, (String) aMessage.obj);
		}
	}

	public void unmute(String uid) {
		handler.sendMessage(Message.obtain(handler, BOClientCommon.MESSAGE_BOCLIENT_UNMUTE, uid));
	}

	public final void handleUnmute(Message aMessage) {
		Log.d(logTag, "MESSAGE: UNMUTE");
		if (context != null) {
			BOClientService.Unmute(context, (String) aMessage.obj);
		}
	}

	/**
	 * The integer argument rides in arg1 with a null obj; logOp uses the same packing, and log
	 * adds its text as obj.
	 */
	public void setLogLevel(int level) {
		handler.sendMessage(Message.obtain(handler, BOClientCommon.MESSAGE_BOCLIENT_SET_LOG_LEVEL, level, 0, null));
	}

	public final void handleSetLogLevel(Message aMessage) {
		Log.d(logTag, "MESSAGE: SET LOG LEVEL");
		if (context != null) {
			BOClientService.SetLogLevel(context, aMessage.arg1);
		}
	}

	public void setLogPath(String aPath) {
		handler.sendMessage(Message.obtain(handler, BOClientCommon.MESSAGE_BOCLIENT_SET_LOG_PATH, aPath));
	}

	public final void handleSetLogPath(Message aMessage) {
		Log.d(logTag, "MESSAGE: SET LOG PATH");
		if (context != null) {
			BOClientService.SetLogPath(context, (String) aMessage.obj);
		}
	}

	public void logApi(String operation) {
		handler.sendMessage(Message.obtain(handler, BOClientCommon.MESSAGE_BOCLIENT_LOG_API, operation));
	}

	public final void handleLogApi(Message aMessage) {
		Log.d(logTag, "MESSAGE: LOG API");
		if (context != null) {
			BOClientService.LogApi(context, (String) aMessage.obj);
		}
	}

	public void logCallback(String operation) {
		handler.sendMessage(Message.obtain(handler, BOClientCommon.MESSAGE_BOCLIENT_LOG_CALLBACK, operation));
	}

	public final void handleLogCallback(Message aMessage) {
		Log.d(logTag, "MESSAGE: LOG CALLBACK");
		if (context != null) {
			BOClientService.LogCallback(context, (String) aMessage.obj);
		}
	}

	public void logOp(int operation) {
		handler.sendMessage(Message.obtain(handler, BOClientCommon.MESSAGE_BOCLIENT_LOG_OP, operation, 0, null));
	}

	public final void handleLogOp(Message aMessage) {
		Log.d(logTag, "MESSAGE: LOG OP");
		if (context != null) {
			BOClientService.LogOp(context, aMessage.arg1, "");
		}
	}

	public void log(int level, String aLog) {
		handler.sendMessage(Message.obtain(handler, BOClientCommon.MESSAGE_BOCLIENT_LOG, level, 0, aLog));
	}

	public final void handleLog(Message aMessage) {
		Log.d(logTag, "MESSAGE: LOG");
		if (context != null) {
			BOClientService.Log(context, aMessage.arg1, (String) aMessage.obj);
		}
	}

	/**
	 * The UID and PIN code are bundled together so that handleLogIn receives both in one message.
	 */
	public void logIn(String aUID, String aPinCode) {
		Bundle bundle = new Bundle();
		bundle.putString("UID", aUID);
		bundle.putString("PIN_CODE", aPinCode);
		handler.sendMessage(Message.obtain(handler, BOClientCommon.MESSAGE_BOCLIENT_LOGIN, bundle));
	}

	public final void handleLogIn(Message message) {
		Log.d(logTag, "MESSAGE: LOG IN");
		if (context != null) {
			Bundle bundle = (Bundle) message.obj;
			String uid = bundle.getString("UID");
			String pinCode = bundle.getString("PIN_CODE");
			BOClientService.LogIn(context, uid, pinCode);
		}
	}


	/**
	 * Below API 29 this reports true without checking; from API 29 on it asks the activity whether
	 * RECORD_AUDIO is granted.
	 */
	public boolean hasRecordAudioPermission(Activity activity) {
		boolean result = true;
		if (Build.VERSION.SDK_INT >= 29) {
			if (activity.checkSelfPermission("android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Set through setOnStateChangeListener; the SET_STATE branch calls it whenever the broadcast
	 * UID matches the current device.
	 */
	public OnStateChangeListener stateChangeListener;

	public interface OnStateChangeListener {
		void onStateChange(String uid, int prevState, int currentState);
	}

	public void setOnStateChangeListener(OnStateChangeListener listener) {
		this.stateChangeListener = listener;
	}

	public void startActivityForResult(Activity activity) {
		Log.i(logTag, "startActivityForResult: " + REQUEST_CODE);
		// Clearing the stored grant first stops requestMediaProjectionPermission from reusing an
		// old grant while the new prompt is pending.
		projectionRequestCode = REQUEST_CODE;
		projectionResultCode = 0;
		projectionResultData = null;
		requestRecordAudioPermission(activity);
		MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
		Intent captureScreenIntent = mediaProjectionManager.createScreenCaptureIntent();
		// The consent result returns to the activity with projectionRequestCode, and the activity
		// is expected to pass it to onActivityResult above.
		activity.startActivityForResult(captureScreenIntent, projectionRequestCode);
	}
}
