/*
 * Applies the web configuration for a sign, using the config chosen by sign or the "default" one
 * when none matches. That config fills a fresh Delegate, whose websites are registered as adapters
 * and whose multipart setting goes to the registry.
 */
package com.quatalio.astros_server.miraair.andserver.processor.generator;

import android.content.Context;

import com.quatalio.astros_server.miraair.service.web.AppConfig;
import com.yanzhenjie.andserver.framework.config.Delegate;
import com.yanzhenjie.andserver.framework.config.WebConfig;
import com.yanzhenjie.andserver.framework.website.Website;
import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ConfigRegister implements OnRegister {

    private Map<String, WebConfig> mMap;

    public ConfigRegister() {
        mMap = new HashMap<>();
        // Only a "default" entry exists, so every sign falls back to AppConfig.
        mMap.put("default", new AppConfig());
    }

    @Override
    public void onRegister(Context context, String sign, Register register) {
        WebConfig config = mMap.get(sign);
        if (config == null) {
            config = mMap.get("default");
        }

        if (config != null) {
            Delegate delegate = Delegate.newInstance();
            config.onConfig(context, delegate);
            List<Website> websiteList = delegate.getWebsites();
            if (websiteList != null && !websiteList.isEmpty()) {
                for (Website website : websiteList) {
                    register.addAdapter(website);
                }
            }
            // Multipart is set even when the config added no websites.
            register.setMultipart(delegate.getMultipart());
        }
    }
}
