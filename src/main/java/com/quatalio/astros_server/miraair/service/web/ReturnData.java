/*
 * Holder for one response data object, plus a static model string that stays "no-init" until
 * initModel sets it. It implements Parcelable, yet writeToParcel writes nothing and the Parcel
 * constructor reads nothing, so a parcelled copy arrives with data null.
 */
package com.quatalio.astros_server.miraair.service.web;

import android.os.Parcel;
import android.os.Parcelable;

public class ReturnData implements Parcelable {

    public static String model = "no-init";

    public Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public static void initModel(String m) {
        model = m;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ReturnData(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public ReturnData() {
    }

    public static final Creator<ReturnData> CREATOR = new Creator<ReturnData>() {
        @Override
        public ReturnData createFromParcel(Parcel in) {
            return new ReturnData(in);
        }

        @Override
        public ReturnData[] newArray(int size) {
            return new ReturnData[size];
        }
    };
}
