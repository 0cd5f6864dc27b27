/*
 * Handles the /astro/usersetting route built by TvControllerAdapter. It first reads the request
 * context, the converter, the body and the path variables. It then requires a non-empty "header"
 * query or form parameter. The request, the response and that value go to
 * WebOrderHandler.handleOrder, whose string result is returned as the response body.
 */
package com.quatalio.astros_server.miraair.service;

import android.content.Context;
import android.text.TextUtils;

import com.yanzhenjie.andserver.error.ParamMissingException;
import com.yanzhenjie.andserver.error.ParamValidateException;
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

public final class TvControllerTvgetHandler extends MappingHandler {

    public Object host;

    public TvControllerTvgetHandler(Object host, Mapping info, Addition extension, CrossOrigin crossOrigin) {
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
        // GET, the only method mapped for this handler, allows no body, so this read is skipped on
        // that route.
        if (method.allowBody())
            httpRequest.getBody();
        Map<String, String> pathVariable = getPathVariable(path);

        String header;
        {
            String name = "header";
            String t = httpRequest.getParameter(name);
            // TextUtils.isEmpty treats both null and "" as missing, so "?header=" fails the same
            // way as leaving the parameter out.
            if (TextUtils.isEmpty(t)) {
                throw new ParamMissingException(name);
            }{
                try {
                    // For a non-null String, valueOf returns the same string; any Throwable here
                    // is wrapped as ParamValidateException.
                    header = String.valueOf(t);
                } catch (Throwable e) {
                    throw new ParamValidateException(e);
                }
            }
        }

        // The host is the WebOrderHandler that TvControllerAdapter passes to the constructor.
        String result = ((WebService.WebOrderHandler) host).handleOrder(httpRequest, httpResponse, header);
        // handleOrder's string becomes the body that the route declares as UTF-8 JSON.
        return new ObjectView(true, result);
    }
}
