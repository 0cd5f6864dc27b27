/*
 * Selects the message converter for a sign, falling back to the "default" entry, and sets it on
 * the registry. Since only that entry exists, every sign gets AppMessageConverter.
 */
package com.quatalio.astros_server.miraair.andserver.processor.generator;

import android.content.Context;

import com.quatalio.astros_server.miraair.service.web.AppMessageConverter;
import com.yanzhenjie.andserver.framework.MessageConverter;
import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

import java.util.HashMap;
import java.util.Map;

public final class ConverterRegister implements OnRegister {

    private Map<String, MessageConverter> mMap;

    public ConverterRegister() {
        mMap = new HashMap<>();
        mMap.put("default", new AppMessageConverter());
    }

    @Override
    public void onRegister(Context context, String sign, Register register) {
        MessageConverter converter = mMap.get(sign);
        if (converter == null) {
            converter = mMap.get("default");
        }

        // This is null only if the "default" entry were absent, and then the registry's converter
        // is left unchanged.
        if (converter != null) {
            register.setConverter(converter);
        }
    }
}
