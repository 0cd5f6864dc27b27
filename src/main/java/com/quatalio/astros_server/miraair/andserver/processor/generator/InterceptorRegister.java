/*
 * Registers request interceptors for a sign by combining the sign's own list with the "default"
 * list built in the constructor. As only "default" is filled, an unknown sign ends up with just
 * LoggerInterceptor.
 */
package com.quatalio.astros_server.miraair.andserver.processor.generator;

import android.content.Context;

import com.quatalio.astros_server.miraair.service.web.LoggerInterceptor;
import com.yanzhenjie.andserver.framework.HandlerInterceptor;
import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class InterceptorRegister implements OnRegister {

    private Map<String, List<HandlerInterceptor>> mMap;

    public InterceptorRegister() {
        mMap = new HashMap<>();

        List<HandlerInterceptor> list = new ArrayList<>();
        list.add(new LoggerInterceptor());
        mMap.put("default", list);
    }

    @Override
    public void onRegister(Context context, String sign, Register register) {
        // A missing sign starts from an empty list so the default interceptors can still be
        // appended. Sign-specific interceptors would be registered before the defaults.
        List<HandlerInterceptor> interceptorList = mMap.get(sign);
        if (interceptorList == null) {
            interceptorList = new ArrayList<>();
        }
        List<HandlerInterceptor> defaultList = mMap.get("default");
        if (defaultList != null && !defaultList.isEmpty()) {
            interceptorList.addAll(defaultList);
        }

        // Nothing is registered when both lists are empty.
        if (!interceptorList.isEmpty()) {
            for (HandlerInterceptor interceptor : interceptorList) {
                register.addInterceptor(interceptor);
            }
        }
    }
}
