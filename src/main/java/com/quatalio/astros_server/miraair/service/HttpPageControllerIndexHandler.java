/*
 * Builds the handler for a route that exists only to make the host send the client to HTTPS. The
 * host given to the constructor is kept in a field and cast to WebService.HttpsRedirect when a
 * request arrives. Before that call, the handler reads the request context, the message converter,
 * the body and the path variables.
 */
package com.quatalio.astros_server.miraair.service;

import android.content.Context;

import com.yanzhenjie.andserver.framework.MessageConverter;
import com.yanzhenjie.andserver.framework.cross.CrossOrigin;
import com.yanzhenjie.andserver.framework.handler.MappingHandler;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.framework.view.ObjectView;
import com.yanzhenjie.andserver.framework.view.View;
import com.yanzhenjie.andserver.http.HttpMethod;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.http.multipart.MultipartRequest;

import java.util.Map;

/**
 * Adapter-built handler that forwards a matched request to the host's redirectToHttps() and returns no
 * payload.
 */
public final class HttpPageControllerIndexHandler extends MappingHandler {

    public Object host;

    /**
     * The host is passed to the superclass and also kept here, so that onHandle can cast it to
     * WebService.HttpsRedirect.
     */
    public HttpPageControllerIndexHandler(Object host, Mapping info, Addition extension, CrossOrigin crossOrigin) {
        super(host, info, extension, crossOrigin);
        this.host = host;
    }

    @Override
    public View onHandle(HttpRequest httpRequest, HttpResponse httpResponse) {
        Context context = (Context) httpRequest.getAttribute("android.context");
        String path = httpRequest.getPath();
        HttpMethod method = httpRequest.getMethod();
        Object messageConverterObj = httpRequest.getAttribute("http.message.converter");
        MessageConverter messageConverter = messageConverterObj == null
                || !(messageConverterObj instanceof MessageConverter) ? null : (MessageConverter) messageConverterObj;

        if (httpRequest instanceof MultipartRequest) {
            MultipartRequest multipartRequest = (MultipartRequest) httpRequest;
        }
        // Only methods that allow a body have it read, so a GET skips this step.
        if (method.allowBody())
            httpRequest.getBody();
        Map<String, String> pathVariable = getPathVariable(path);
        ((WebService.HttpsRedirect) host).redirectToHttps();
        // The true flag with a null value makes the response body empty, so whatever the client
        // sees comes from what redirectToHttps() writes.
        return new ObjectView(true, null);
    }
}
