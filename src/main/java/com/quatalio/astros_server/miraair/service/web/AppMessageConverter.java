/*
 * Converts between handler values and JSON for AndServer. Outgoing values of any media type are
 * wrapped by JsonUtils.successfulJson into a JSON body. Incoming bodies are read to a string and
 * parsed into the requested type.
 */
package com.quatalio.astros_server.miraair.service.web;

import com.quatalio.astros_server.miraair.service.util.JsonUtils;
import com.yanzhenjie.andserver.framework.MessageConverter;
import com.yanzhenjie.andserver.framework.body.JsonBody;
import com.yanzhenjie.andserver.http.ResponseBody;
import com.yanzhenjie.andserver.util.IOUtils;
import com.yanzhenjie.andserver.util.MediaType;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

public class AppMessageConverter implements MessageConverter {

    @Override
    public ResponseBody convert(Object o, MediaType mediaType) {
        return new JsonBody(JsonUtils.successfulJson(o));
    }

    @Override
    public <T> T convert(InputStream input, MediaType mediaType, Type type) throws IOException {
        // Uses the media type's charset when one is named; otherwise IOUtils.toString uses its own
        // default.
        Charset charset = mediaType == null ? null : mediaType.getCharset();
        if (charset == null) {
            return JsonUtils.parseJson(IOUtils.toString(input), type);
        }
        return JsonUtils.parseJson(
            IOUtils.toString(
                input,
                charset),
            type);
    }
}
