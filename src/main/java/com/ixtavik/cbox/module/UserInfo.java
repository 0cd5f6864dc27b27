package com.ixtavik.cbox.module;

public class UserInfo {
	/**
	 * The codes are not contiguous (0, 1, 3 to 6, 8, 11 to 14, 99, 100), so a switch on deviceType
	 * must list each one it handles.
	 */
	public static final int CALL_DEVICE_AIRPLAY = 1;
	public static final int CALL_DEVICE_ANDROID_APP = 3;
	public static final int CALL_DEVICE_BJCAST_LINUX_APP = 13;
	public static final int CALL_DEVICE_BJCAST_WCB = 12;
	public static final int CALL_DEVICE_CHROMECAST = 8;
	public static final int CALL_DEVICE_IOS_APP = 4;
	public static final int CALL_DEVICE_IOS_APP_V2 = 14;
	public static final int CALL_DEVICE_MAC_APP = 6;
	public static final int CALL_DEVICE_MIRACAST = 0;
	public static final int CALL_DEVICE_REMOTE_STREAM = 11;
	/**
	 * The no-argument constructor pairs this with the name UNKNOW, so that instance prints as
	 * "Unknown : UNKNOW".
	 */
	public static final int CALL_DEVICE_UNKNOW = 100;
	public static final int CALL_DEVICE_USB = 99;
	public static final int CALL_DEVICE_WINDOWS_APP = 5;
	public int deviceType;
	public String deviceName;
	public String ip;
	public String model;
	public String macAddr;
	public String userData;
	/**
	 * Stays -1 unless it is set through the constructor that takes it or through setGroupRoleId.
	 */
	public int groupRoleId;
	public String osName;
	public String osVersion;

	public UserInfo() {
		this.deviceType = CALL_DEVICE_UNKNOW;
		this.deviceName = "UNKNOW";
		this.ip = "0.0.0.0";
		this.model = "";
        this.macAddr = "";
		this.userData = "";
		this.groupRoleId = -1;
		this.osName="";
		this.osVersion="";
	}

	public UserInfo(int deviceType, String deviceName) {
		this.deviceType = deviceType;
		this.deviceName = deviceName;
		this.ip = "0.0.0.0";
		this.model = "";
		this.macAddr = "";
		this.userData = "";
		this.groupRoleId = -1;
		this.osName="";
		this.osVersion="";
	}

	/**
	 * No argument is checked. A null ip is stored as given, and passing that user to
	 * Module.reqMediaChannel would make setProp throw.
	 */
	public UserInfo(int deviceType, String deviceName, String ip) {
		this.deviceType = deviceType;
		this.deviceName = deviceName;
		this.ip = ip;
		this.model = "";
		this.macAddr = "";
		this.userData = "";
		this.groupRoleId = -1;
		this.osName="";
		this.osVersion="";
	}

	public UserInfo(int type, String name, String ip, String model) {
		this.deviceType = type;
		this.deviceName = name;
		this.ip = ip;
		this.model = model;
		this.macAddr = "";
		this.userData = "";
		this.groupRoleId = -1;
		this.osName="";
		this.osVersion="";
	}

	public UserInfo(int type, String name, String ip, String model,
			String macaddr) {
		this.deviceType = type;
		this.deviceName = name;
		this.ip = ip;
		this.model = model;
		this.macAddr = macaddr;
		this.userData = "";
		this.groupRoleId = -1;
		this.osName="";
		this.osVersion="";
	}

	public UserInfo(int type, String name, String ip, String model,
			String macaddr, String userData) {
		this.deviceType = type;
		this.deviceName = name;
		this.ip = ip;
		this.model = model;
		this.macAddr = macaddr;
		this.userData = userData;
		this.groupRoleId = -1;
		this.osName="";
		this.osVersion="";
	}

	public UserInfo(int type, String name, String ip, String model,
			String macaddr, String userData,String osName,String osVersion) {
		this.deviceType = type;
		this.deviceName = name;
		this.ip = ip;
		this.model = model;
		this.macAddr = macaddr;
		this.userData = userData;
		this.groupRoleId = -1;
		this.osName=osName;
		this.osVersion=osVersion;
	}

	/**
	 * The only constructor that sets groupRoleId; model, MAC, user data and both OS fields still
	 * default to empty.
	 */
	public UserInfo(int deviceType, String deviceName, String ip, int groupRoleId) {
		this.deviceType = deviceType;
		this.deviceName = deviceName;
		this.ip = ip;
		this.model = "";
		this.macAddr = "";
		this.userData = "";
		this.groupRoleId = groupRoleId;
		this.osName="";
		this.osVersion="";
	}



	/**
	 * Returns the same value as getDeviceName.
	 */
	public String deviceNameString()
	{
		return deviceName;
	}
	/**
	 * @return the deviceName
	 */
	public String getDeviceName() {
		return deviceName;
	}

	/**
	 * @return the deviceType
	 */
	public int getDeviceType() {
		return deviceType;
	}

	/**
	 * @return the groupRoleId
	 */
	public int getGroupRoleId() {
		return groupRoleId;
	}

	public String getOsName() {
		return osName;
	}

	public String getOsVersion() {
		return osVersion;
	}

	/**
	 * @param deviceName
	 *            the deviceName to set
	 */
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	/**
	 * @param deviceType
	 *            the deviceType to set
	 */
	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	/**
	 * @param groupRoleId
	 *            the groupRoleId to set
	 */
	public void setGroupRoleId(int groupRoleId) {
		this.groupRoleId = groupRoleId;
	}

	public void setOsName(String osName) {
		this.osName = osName;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	/**
	 * CALL_DEVICE_IOS_APP and CALL_DEVICE_IOS_APP_V2 both print "IOSApp", so type 14 named "Pad"
	 * gives "IOSApp : Pad". Android app, WCB, remote stream, USB and unknown types all print
	 * "Unknown".
	 */
	public String toString()
	{
		// Every branch of the switch assigns ret, so the method never returns this empty string.
		String ret="";
		switch (deviceType) {
		case CALL_DEVICE_MIRACAST:
			ret="Miracast : " + deviceName;
			break;
		case CALL_DEVICE_AIRPLAY:
			ret="Airplay : " + deviceName;
			break;
		case CALL_DEVICE_IOS_APP:
		case CALL_DEVICE_IOS_APP_V2:
			ret="IOSApp : " + deviceName;
		    break;
		case CALL_DEVICE_WINDOWS_APP:
			ret="Window : " + deviceName;
			break;
        case CALL_DEVICE_MAC_APP:
            ret="MacApp : " + deviceName;
            break;
        case CALL_DEVICE_CHROMECAST:
            ret="ChromeCast : " + deviceName;
            break;
		case CALL_DEVICE_BJCAST_LINUX_APP:
			ret="LinuxApp : " + deviceName;
		    break;
		default:
			ret="Unknown : " + deviceName;
		}

		return ret;
	}
}
