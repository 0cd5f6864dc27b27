/*
 * Registers a single route with the AndServer framework: GET requests to the root path go to
 * HttpPageControllerIndexHandler, built with this adapter's host and mapping.
 */
package com.quatalio.astros_server.miraair.service;

import com.yanzhenjie.andserver.framework.handler.MappingAdapter;
import com.yanzhenjie.andserver.framework.handler.RequestHandler;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.framework.mapping.Method;
import com.yanzhenjie.andserver.framework.mapping.Path;

import java.util.LinkedHashMap;
import java.util.Map;

public final class HttpPageControllerAdapter extends MappingAdapter {

    /**
     * Host passed to the handler this adapter builds; getHost returns this same instance.
     */
    public WebService.HttpsRedirect host = new WebService.HttpsRedirect();

    /**
     * Insertion-ordered map from route to handler, filled once in the constructor.
     */
    public Map<Mapping, RequestHandler> mappings = new LinkedHashMap<>();

    @Override
    public WebService.HttpsRedirect getHost() {
        return host;
    }

    /**
     * Register Controller:
     */
    public HttpPageControllerAdapter() {
        {
            Mapping mapping = new Mapping();
            {
                Path path = new Path();
                path.addRule("/");
                mapping.setPath(path);

                Method method = new Method();
                method.addRule("GET");
                mapping.setMethod(method);
            }
            // The handler receives the same Mapping used as its key, an empty Addition and null as
            // its last argument.
            RequestHandler handler = new HttpPageControllerIndexHandler(getHost(), mapping, new Addition(), null);
            mappings.put(mapping, handler);
        }
    }

    @Override
    public Map<Mapping, RequestHandler> getMappingMap() {
        return mappings;
    }

}
