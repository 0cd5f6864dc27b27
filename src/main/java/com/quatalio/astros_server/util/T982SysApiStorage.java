/*
 * Names storage slots by ordinal. SPHelper passes eStationName's ordinal to MDMManager, so
 * reordering the constants moves stored data.
 */
package com.quatalio.astros_server.util;

public enum T982SysApiStorage {
    eDisablePlace,
    eAirplayLicenseKey,
    eGoogleCastLicenseKey,
    eStationName,
    eUndefinedPlace;

    public static T982SysApiStorage[] all() {
        return new T982SysApiStorage[] { eDisablePlace, eAirplayLicenseKey, eGoogleCastLicenseKey,
                eStationName, eUndefinedPlace };
    }
}
