/*
 * Turns any throwable raised while handling a request into a JSON response, after printing its
 * stack trace. An ApiException is answered with HTTP 200 and a JSON body built from its code and
 * message. An HttpException keeps its own status, and any other throwable gets 500; both of these
 * get the generic failure JSON.
 */
package com.quatalio.astros_server.miraair.service.web;

import com.quatalio.astros_server.miraair.service.util.JsonUtils;
import com.yanzhenjie.andserver.error.HttpException;
import com.yanzhenjie.andserver.framework.ExceptionResolver;
import com.yanzhenjie.andserver.framework.body.JsonBody;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;

/**
 * 전역 예외 처리를 담당하는 클래스
 */
public class AppExceptionResolver implements ExceptionResolver {

    @Override
    public void onResolve(HttpRequest request, HttpResponse response, Throwable e) {
        e.printStackTrace();

        if (e instanceof HttpException) {
            response.setStatus(((HttpException) e).getStatusCode());
        } else if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            response.setStatus(200);
            int errorCode = apiException.getStatusCode();
            String msg = apiException.getMessage();
            String result = JsonUtils.successfulJson(errorCode, msg);
            response.setBody(new JsonBody(result));
            // Returns early so the failure body below does not replace this result.
            return;
        } else {
            response.setStatus(500);
        }

        String result = JsonUtils.failedJson();
        response.setBody(new JsonBody(result));
    }
}
