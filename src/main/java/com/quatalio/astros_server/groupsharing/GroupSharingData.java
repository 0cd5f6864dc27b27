/*
 * Mutable record for one group-sharing device: its gsid, name, MAC, IP and an int state. The list
 * adapters compare that state with the BOClientCommon device-state constants. The class is
 * Serializable, so Java serialization carries all five fields.
 */
package com.quatalio.astros_server.groupsharing;

import java.io.Serializable;

public class GroupSharingData implements Serializable {
   public String gsid;
   public String deviceName;
   public String mac;
   public String ip;
   public int    state;

    public GroupSharingData(String gsid, String deviceName, String mac, String ip, int state) {
        this.gsid = gsid;
        this.deviceName = deviceName;
        this.mac = mac;
        this.ip = ip;
        this.state = state;
    }

    /**
     * Builds a readable dump that labels mac, ip and state as gMac, gIp and gState. It does not
     * override toString, so string concatenation of the object does not use it.
     */
    public String DatatoString() {
        return "GroupSharingData{" +
                "gsid='" + gsid + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", gMac='" + mac + '\'' +
                ", gIp='" + ip + '\'' +
                ", gState=" + state +
                '}';
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getGsid() {
        return gsid;
    }

    public String getIp() {
        return ip;
    }

    public String getMac() {
        return mac;
    }

    public int getState() {
        return state;
    }

    public void setDeviceName(String name){this.deviceName = name;}

    public void setGsid(String gsid) {
        this.gsid = gsid;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * The connected adapter calls this to mark a device as disconnecting before it rebinds the
     * device's row.
     */
    public void setState(int state) {
        this.state = state;
    }
}
