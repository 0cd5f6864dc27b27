/*
 * Shared constants for the client side of a streaming session. They cover sentinel ids, Intent
 * action strings in two families of broadcasts, and numeric codes for device states, state-change
 * reasons, layout positions, pin code types and log levels. They also cover request message codes
 * and the keys for Intent extras. There is no state or logic, and every value is a compile-time
 * constant, so code that uses one gets the value inlined when it is compiled.
 */
package com.quatalio.astros_server.util;

public class BOClientCommon {
    // Stream id
    public static final int INVALID_STREAM_ID = -1;

    // Client id
    public static final int INVALID_CLIENT_ID = -1;

    // Helper broadcast actions
    public static final String BOCLIENTHELPER_BROADCAST_ACTION_BOCLIENT_CONNECTED = "BOCLIENTHELPER_CLIENT_CONNECTED";
    /**
     * The helper family's values start with BOCLIENTHELPER_ and differ from the plain
     * BROADCAST_ACTION_ strings further down, so an intent filter registered for one family
     * matches none of the other.
     */
    public static final String BOCLIENTHELPER_BROADCAST_ACTION_BOCLIENT_CONNECTION_FAILED = "BOCLIENTHELPER_CLIENT_CONNECTION_FAILED";
    public static final String BOCLIENTHELPER_BROADCAST_ACTION_BOCLIENT_DISCONNECTED = "BOCLIENTHELPER_CLIENT_DISCONNECTED";
    public static final String BOCLIENTHELPER_BROADCAST_ACTION_BOCLIENT_ERROR = "BOCLIENTHELPER_CLIENT_ERROR";
    public static final String BOCLIENTHELPER_BROADCAST_ACTION_BOCLIENT_KICK_OUT = "BOCLIENTHELPER_CLIENT_KICK_OUT";
    public static final String BOCLIENTHELPER_BROADCAST_ACTION_BOCLIENT_LOGGED_IN = "BOCLIENTHELPER_CLIENT_LOGGED_IN";
    public static final String BOCLIENTHELPER_BROADCAST_ACTION_BOCLIENT_LOGIN_FAILED = "BOCLIENTHELPER_CLIENT_LOGIN_FAILED";
    public static final String BOCLIENTHELPER_BROADCAST_ACTION_BOCLIENT_OPEN_STREAM_FAILED = "BOCLIENTHELPER_CLIENT_OPEN_STREAM_FAILED";
    /**
     * This and several later helper actions drop the CLIENT_ segment in their value, so constant
     * names and values do not follow one rule.
     */
    public static final String BOCLIENTHELPER_BROADCAST_ACTION_BOCLIENT_PERMISSION_GRANTED = "BOCLIENTHELPER_PERMISSION_GRANTED";
    public static final String BOCLIENTHELPER_BROADCAST_ACTION_BOCLIENT_PERMISSION_UNGRANTED = "BOCLIENTHELPER_PERMISSION_UNGRANTED";
    public static final String BOCLIENTHELPER_BROADCAST_ACTION_BOCLIENT_SET_CAPABILITIES = "BOCLIENTHELPER_CLIENT_SET_CAPABILITIES";
    public static final String BOCLIENTHELPER_BROADCAST_ACTION_BOCLIENT_SET_PIN_CODE_CONFIG = "BOCLIENTHELPER_SET_PIN_CODE_CONFIG";
    public static final String BOCLIENTHELPER_BROADCAST_ACTION_BOCLIENT_SET_STATE = "BOCLIENTHELPER_SET_STATE";
    public static final String BOCLIENTHELPER_BROADCAST_ACTION_BOCLIENT_START_STREAM_FAILED = "BOCLIENTHELPER_CLIENT_START_STREAM_FAILED";
    public static final String BOCLIENTHELPER_BROADCAST_ACTION_BOCLIENT_STREAM_CLOSED = "BOCLIENTHELPER_CLIENT_STREAM_CLOSED";
    public static final String BOCLIENTHELPER_BROADCAST_ACTION_BOCLIENT_STREAM_OPENED = "BOCLIENTHELPER_CLIENT_STREAM_OPENED";
    public static final String BOCLIENTHELPER_BROADCAST_ACTION_BOCLIENT_STREAM_STARTED = "BOCLIENTHELPER_CLIENT_STREAM_STARTED";
    public static final String BOCLIENTHELPER_BROADCAST_ACTION_BOCLIENT_STREAM_STOPPED = "BOCLIENTHELPER_CLIENT_STREAM_STOPPED";
    public static final String BOCLIENTHELPER_BROADCAST_ACTION_BOCLIENT_STREAM_WILL_BE_CLOSED = "BOCLIENTHELPER_CLIENT_STREAM_WILL_BE_CLOSED";
    public static final String BOCLIENTHELPER_BROADCAST_ACTION_BOCLIENT_UPDATE_DEVICE_LIST = "BOCLIENTHELPER_UPDATE_DEVICE_LIST";
    /**
     * Helper counterpart of BROADCAST_ACTION_BOCLIENT_ONE_TO_MANY_MAXIMUM_ERROR, though its value
     * has no _ERROR suffix.
     */
    public static final String BOCLIENTHELPER_BROADCAST_ACTION_ONE_TO_MANY_MAXIMUM = "BOCLIENTHELPER_ONE_TO_MANY_MAXIMUM";

    // State of a device streaming session
    public static final int BOP_DEVICE_STATE_OFFLINE = 0;  // indicate that the device is offline
    /**
     * States run 0 through 6 in declaration order; CONNECTED is written as CONNECTING+1 and so
     * equals 4, between CONNECTING 3 and PROJECTING 5.
     */
    public static final int BOP_DEVICE_STATE_DISCONNECTING = 1;
    public static final int BOP_DEVICE_STATE_STANDBY = 2;
    public static final int BOP_DEVICE_STATE_CONNECTING = 3;
    public static final int BOP_DEVICE_STATE_CONNECTED = BOP_DEVICE_STATE_CONNECTING+1;
    public static final int BOP_DEVICE_STATE_PROJECTING = 5;
    public static final int BOP_DEVICE_STATE_PAUSED = 6;

    // Reason of a device state changing
    public static final int BOP_REASON_BYEBYE = 0;
    /**
     * Reason codes are 0, 1 and 2 and form their own set, so a reason and a state with the same
     * number are unrelated.
     */
    public static final int BOP_REASON_KICK_OUT = 1;
    public static final int BOP_REASON_REACH_MAXIMUM_CONNECTIONS = 2;

    // Position of a stream source in layout
    public static final int BOP_STREAM_LAYOUT_POSITION_UNKNOWN = 0;
    /**
     * Each position is the previous one plus one: UNKNOWN 0, AUTO 1, FULLSCREEN 2, slots 1 to 4
     * are 3 to 6, and HIDE is 7. Inserting a name into the chain shifts every later value.
     */
    public static final int BOP_STREAM_LAYOUT_POSITION_AUTO = BOP_STREAM_LAYOUT_POSITION_UNKNOWN+1;
    public static final int BOP_STREAM_LAYOUT_POSITION_FULLSCREEN = BOP_STREAM_LAYOUT_POSITION_AUTO+1;
    public static final int BOP_STREAM_LAYOUT_POSITION_1 = BOP_STREAM_LAYOUT_POSITION_FULLSCREEN+1;
    public static final int BOP_STREAM_LAYOUT_POSITION_2 = BOP_STREAM_LAYOUT_POSITION_1+1;
    public static final int BOP_STREAM_LAYOUT_POSITION_3 = BOP_STREAM_LAYOUT_POSITION_2+1;
    public static final int BOP_STREAM_LAYOUT_POSITION_4 = BOP_STREAM_LAYOUT_POSITION_3+1;
    public static final int BOP_STREAM_LAYOUT_POSITION_HIDE = BOP_STREAM_LAYOUT_POSITION_4+1; // hide the stream source

    // Pin code type
    public static final int BOP_PIN_CODE_TYPE_UNKNOWN = 0;
    /**
     * Chained the same way: UNKNOWN 0, NONE 1, NUMBERIC 2, ALPHABET 3, NUMBERIC_AND_ALPHABET 4.
     */
    public static final int BOP_PIN_CODE_TYPE_NONE = BOP_PIN_CODE_TYPE_UNKNOWN+1;
    public static final int BOP_PIN_CODE_TYPE_NUMBERIC = BOP_PIN_CODE_TYPE_NONE+1;
    public static final int BOP_PIN_CODE_TYPE_ALPHABET = BOP_PIN_CODE_TYPE_NUMBERIC+1;
    public static final int BOP_PIN_CODE_TYPE_NUMBERIC_AND_ALPHABET = BOP_PIN_CODE_TYPE_ALPHABET+1;

    // Log level definition
    public static final int BOP_LOGGER_LEVEL_OFF = 0;
    /**
     * Levels run from OFF 0 to DEBUG 8 in the syslog severity order, shifted up by one so that 0
     * can mean off.
     */
    public static final int BOP_LOGGER_LEVEL_EMERGENCY = 1;
    public static final int BOP_LOGGER_LEVEL_ALERT = 2;
    public static final int BOP_LOGGER_LEVEL_CRITICAL = 3;
    public static final int BOP_LOGGER_LEVEL_ERROR = 4;
    public static final int BOP_LOGGER_LEVEL_WARNING = 5;
    public static final int BOP_LOGGER_LEVEL_NOTICE = 6;
    public static final int BOP_LOGGER_LEVEL_INFO = 7;
    public static final int BOP_LOGGER_LEVEL_DEBUG = 8;

    // Broadcast actions
	public static final String BROADCAST_ACTION_BOCLIENT_CONNECTED = "BOCLIENT_CONNECTED";
	/**
	 * The plain family has no HELPER in its prefix and also holds actions the helper family lacks,
	 * such as SET_DEVICE_NAME and SET_DEVICE_VENDOR_AND_MODEL.
	 */
	public static final String BROADCAST_ACTION_BOCLIENT_CONNECTION_FAILED = "BOCLIENT_CONNECTION_FAILED";
	public static final String BROADCAST_ACTION_BOCLIENT_LOGGED_IN = "BOCLIENT_LOGGED_IN";
	public static final String BROADCAST_ACTION_BOCLIENT_LOGIN_FAILED = "BOCLIENT_LOGIN_FAILED";
	public static final String BROADCAST_ACTION_BOCLIENT_DISCONNECTED = "BOCLIENT_DISCONNECTED";
	public static final String BROADCAST_ACTION_BOCLIENT_STREAM_OPENED = "BOCLIENT_STREAM_OPENED";
	public static final String BROADCAST_ACTION_BOCLIENT_OPEN_STREAM_FAILED = "BOCLIENT_OPEN_STREAM_FAILED";
	public static final String BROADCAST_ACTION_BOCLIENT_STREAM_CLOSED = "BOCLIENT_STREAM_CLOSED";
	public static final String BROADCAST_ACTION_BOCLIENT_STREAM_STARTED = "BOCLIENT_STREAM_STARTED";
	public static final String BROADCAST_ACTION_BOCLIENT_START_STREAM_FAILED = "BOCLIENT_START_STREAM_FAILED";
	public static final String BROADCAST_ACTION_BOCLIENT_STREAM_STOPPED = "BOCLIENT_STREAM_STOPPED";
	public static final String BROADCAST_ACTION_BOCLIENT_STREAM_WILL_BE_CLOSED = "BOCLIENT_STREAM_WILL_BE_CLOSED";
	public static final String BROADCAST_ACTION_BOCLIENT_SET_DEVICE_NAME = "BOCLIENT_SET_DEVICE_NAME";
	/**
	 * This value has no BOCLIENT_ prefix, unlike the other actions in this family.
	 */
	public static final String BROADCAST_ACTION_BOCLIENT_SET_DEVICE_VENDOR_AND_MODEL       = "SET_DEVICE_VENDOR_AND_MODEL";
	public static final String BROADCAST_ACTION_BOCLIENT_SET_STATE = "BOCLIENT_SET_STATE";
	public static final String BROADCAST_ACTION_BOCLIENT_SET_CAPABILITIES = "BOCLIENT_SET_CAPABILITIES";
	public static final String BROADCAST_ACTION_BOCLIENT_SET_PIN_CODE_CONFIG = "BOCLIENT_SET_PIN_CODE_CONFIG";
	public static final String BROADCAST_ACTION_BOCLIENT_UPDATE_DEVICE_LIST = "BOCLIENT_UPDATE_DEVICE_LIST";
	public static final String BROADCAST_ACTION_BOCLIENT_ERROR = "BOCLIENT_ERROR";
	public static final String BROADCAST_ACTION_BOCLIENT_KICK_OUT = "BOCLIENT_KICK_OUT";
	public static final String BROADCAST_ACTION_BOCLIENT_ONE_TO_MANY_MAXIMUM_ERROR = "BOCLIENT_ONE_TO_MANY_MAXIMUM_ERROR";

    // Messages for request
    public static final int MESSAGE_BOCLIENT_CONNECT = 202;
    /**
     * Request codes chain from 202: DISCONNECT 203, LOGIN 204, LOGOUT 205, PLAY 206, STOP 207.
     */
    public static final int MESSAGE_BOCLIENT_DISCONNECT = MESSAGE_BOCLIENT_CONNECT+1;
    public static final int MESSAGE_BOCLIENT_LOGIN = MESSAGE_BOCLIENT_DISCONNECT+1;
    public static final int MESSAGE_BOCLIENT_LOGOUT = MESSAGE_BOCLIENT_LOGIN+1;
    public static final int MESSAGE_BOCLIENT_PLAY = MESSAGE_BOCLIENT_LOGOUT+1;
    public static final int MESSAGE_BOCLIENT_STOP = MESSAGE_BOCLIENT_PLAY+1;
    /**
     * MUTE and UNMUTE are fixed at 210 and 211, so no constant in this class uses 208 or 209.
     */
    public static final int MESSAGE_BOCLIENT_MUTE = 210;
    public static final int MESSAGE_BOCLIENT_UNMUTE = 211;

    /**
     * Logging requests take 216 to 221, and no constant here uses 212 to 215.
     */
    public static final int MESSAGE_BOCLIENT_SET_LOG_PATH = 216;
    public static final int MESSAGE_BOCLIENT_SET_LOG_LEVEL = 217;
    public static final int MESSAGE_BOCLIENT_LOG_OP = 218;
    public static final int MESSAGE_BOCLIENT_LOG_API = 219;
    public static final int MESSAGE_BOCLIENT_LOG_CALLBACK = 220;
    public static final int MESSAGE_BOCLIENT_LOG = 221;

    // Params in Intent
    public static final String PARAM_UID = "UID";
    /**
     * Keys for Intent extras; the sending and reading sides must use the same string, since extras
     * are looked up by exact key.
     */
    public static final String PARAM_NEW_UID = "NEW_UID";
    public static final String PARAM_OLD_UID = "OLD_UID";
    public static final String PARAM_STREAM_ID = "STREAM_ID";
    public static final String PARAM_SET_CAPABILITIES = "0";
    public static final String PARAM_POSITION = "POSITION";
    public static final String PARAM_ERROR_CODE = "ERROR_CODE";
    public static final String PARAM_REASON = "REASON";
    public static final String PARAM_STATE = "STATE";
    public static final String PARAM_NEW_STATE = "NEW_STATE";
    public static final String PARAM_OLD_STATE = "OLD_STATE";
    public static final String PARAM_NAME = "NAME";
    public static final String PARAM_VENDOR = "VENDOR";
    public static final String PARAM_MODEL  = "MODEL";
    public static final String PARAM_PIN_CODE_TYPE = "PIN_CODE_TYPE";
    public static final String PARAM_PIN_CODE_LENGTH = "PIN_CODE_LENGTH";
    public static final String PARAM_PIN_CODE = "PIN_CODE";
    public static final String PARAM_CONNECTED_LIST = "CONNECTED_LIST";
    public static final String PARAM_STANDBY_LIST = "STANDBY_LIST";

}
