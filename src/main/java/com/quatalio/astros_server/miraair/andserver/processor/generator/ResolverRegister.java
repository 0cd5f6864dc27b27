/*
 * Picks the exception resolver the registry uses for a sign. "http" maps to
 * WebService.AppHttpExceptionResolver, and any other sign falls back to the "default"
 * AppExceptionResolver.
 */
package com.quatalio.astros_server.miraair.andserver.processor.generator;

import android.content.Context;

import com.quatalio.astros_server.miraair.service.WebService;
import com.quatalio.astros_server.miraair.service.web.AppExceptionResolver;
import com.yanzhenjie.andserver.framework.ExceptionResolver;
import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

import java.util.HashMap;
import java.util.Map;

public final class ResolverRegister implements OnRegister {

    private Map<String, ExceptionResolver> mMap;

    public ResolverRegister() {
        mMap = new HashMap<>();
        mMap.put("default", new AppExceptionResolver());
        mMap.put("http", new WebService.AppHttpExceptionResolver());
    }

    @Override
    public void onRegister(Context context, String sign, Register register) {
        // Exactly one resolver is set per sign, unlike the adapter and interceptor registers,
        // which merge in the defaults. For example, sign "api" finds no entry and gets
        // AppExceptionResolver.
        ExceptionResolver resolver = mMap.get(sign);
        if (resolver == null) {
            resolver = mMap.get("default");
        }

        if (resolver != null) {
            register.setResolver(resolver);
        }
    }
}
