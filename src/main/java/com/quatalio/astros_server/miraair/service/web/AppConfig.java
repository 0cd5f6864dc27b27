/*
 * AndServer web configuration hook whose onConfig applies no settings.
 */
package com.quatalio.astros_server.miraair.service.web;

import android.content.Context;

import com.yanzhenjie.andserver.framework.config.WebConfig;

public class AppConfig implements WebConfig {
    @Override
    public void onConfig(Context context, Delegate delegate) {
    }

}
