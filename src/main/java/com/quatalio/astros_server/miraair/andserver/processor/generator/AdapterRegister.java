/*
 * Supplies handler adapters to the server registry for each sign. A map built once in the
 * constructor holds adapters under "default" and "http", and onRegister registers the sign's own
 * adapters followed by the default ones.
 */
package com.quatalio.astros_server.miraair.andserver.processor.generator;

import android.content.Context;

import com.quatalio.astros_server.miraair.service.HttpPageControllerAdapter;
import com.quatalio.astros_server.miraair.service.TvControllerAdapter;
import com.yanzhenjie.andserver.framework.handler.HandlerAdapter;
import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdapterRegister implements OnRegister {

    /**
     * Keyed by sign, and the "default" entry is appended to whichever sign is being registered.
     */
    private Map<String, List<HandlerAdapter>> mMap;

    public AdapterRegister() {
        mMap = new HashMap<>();

        List<HandlerAdapter> list = new ArrayList<>();
        list.add(new TvControllerAdapter());
        mMap.put("default", list);

        list = new ArrayList<>();
        list.add(new HttpPageControllerAdapter());
        mMap.put("http", list);
    }

    @Override
    public void onRegister(Context context, String sign, Register register) {
        // Sign-specific adapters come first, so "http" registers HttpPageControllerAdapter and
        // then TvControllerAdapter. An unknown sign starts from an empty list and gets only
        // TvControllerAdapter.
        List<HandlerAdapter> adapterList = mMap.get(sign);
        if (adapterList == null) {
            adapterList = new ArrayList<>();
        }
        List<HandlerAdapter> defaultList = mMap.get("default");
        if (defaultList != null && !defaultList.isEmpty()) {
            adapterList.addAll(defaultList);
        }

        if (!adapterList.isEmpty()) {
            for (HandlerAdapter adapter : adapterList) {
                register.addAdapter(adapter);
            }
        }
    }
}
