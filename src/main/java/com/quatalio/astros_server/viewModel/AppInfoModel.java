/*
 * Holds the app info the server displays, as lazily created LiveData. Each getter creates its
 * holder on first call and returns that same instance afterwards. Observers and setters should
 * therefore go through the getters, since the public fields stay null until then. Only ip and
 * loginCodeType start with a value; the others emit nothing until set.
 */
package com.quatalio.astros_server.viewModel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class AppInfoModel extends ViewModel {

    public MutableLiveData visibility;
    public MutableLiveData deviceName;
    public MutableLiveData ip;
    public MutableLiveData loginCode;
    public MutableLiveData loginCodeType;

    public MutableLiveData<String> getDeviceName() {
        if(deviceName==null) {
            deviceName = new MutableLiveData<String>();
        }
        return deviceName;
    }

    public MutableLiveData<String> getIp() {

        if(ip==null) {
            ip = new MutableLiveData<String>();
            // ip starts as an empty string, so an observer gets a non-null String before any
            // address is set.
            ip.setValue("");
        }

        return ip;
    }

    public MutableLiveData<String> getLoginCode() {
        if(loginCode==null) {
            loginCode = new MutableLiveData<String>();
        }
        return loginCode;
    }

    public MutableLiveData<Integer> getLoginCodeType() {
        if(loginCodeType==null) {
            loginCodeType = new MutableLiveData<Integer>();
            // loginCodeType starts at 0 until another part of the app sets it.
            loginCodeType.setValue(0);
        }
        return loginCodeType;
    }

    public MutableLiveData<Integer> getVisibility() {
        if(visibility==null) {
            visibility = new MutableLiveData<Integer>();
        }
        return visibility;
    }
}
