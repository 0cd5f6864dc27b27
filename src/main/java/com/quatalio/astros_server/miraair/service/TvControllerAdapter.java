/*
 * Registers one AndServer route, GET on /astro/usersetting, with or without a trailing slash,
 * declared to produce UTF-8 JSON. The route is handled by TvControllerTvgetHandler. The
 * constructor builds the path, method and produce rules into one Mapping and stores it with its
 * handler. getMappingMap then returns that map to the framework, and getHost returns the
 * WebOrderHandler that the handler calls.
 */
package com.quatalio.astros_server.miraair.service;

import com.yanzhenjie.andserver.framework.handler.MappingAdapter;
import com.yanzhenjie.andserver.framework.handler.RequestHandler;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.framework.mapping.Method;
import com.yanzhenjie.andserver.framework.mapping.Mime;
import com.yanzhenjie.andserver.framework.mapping.Path;

import java.util.LinkedHashMap;
import java.util.Map;

public final class TvControllerAdapter extends MappingAdapter {

    /**
     * The same WebOrderHandler is returned by getHost and given to the handler, so both refer to
     * one object.
     */
    public WebService.WebOrderHandler host = new WebService.WebOrderHandler();
    @Override
    public WebService.WebOrderHandler getHost() {
        return host;
    }

    /**
     * LinkedHashMap keeps mappings in the order they were added.
     */
    public Map handlers = new LinkedHashMap<Mapping,RequestHandler>();

    public TvControllerAdapter() {
        Mapping mapping_tvget;
        Path path_tvget;
        Method method_tvget;
        Mime include_tvget;
        Addition addit_tvget;
        {
            mapping_tvget = new Mapping();
              path_tvget = new Path();
                // Both forms are added so that a request with a trailing slash matches too.
                path_tvget.addRule("/astro/usersetting");        path_tvget.addRule("/astro/usersetting/");
              mapping_tvget.setPath(path_tvget);
              method_tvget = new Method();
                method_tvget.addRule("GET");
              mapping_tvget.setMethod(method_tvget);
              include_tvget = new Mime();
                include_tvget.addRule("application/json;charset=UTF-8");
              mapping_tvget.setProduce(include_tvget);
            addit_tvget = new Addition();
            // No cross-origin settings are given for this route.
            RequestHandler request_tvget = new TvControllerTvgetHandler(host, mapping_tvget, addit_tvget, null);
            handlers.put(mapping_tvget, request_tvget);
        }
    }

    @Override
    public Map<Mapping, RequestHandler> getMappingMap() {
        return handlers;
    }

}
