/*
 * Posts URL-encoded forms through one shared Apache HttpClient and reads a response body as UTF-8
 * text.
 */
package com.melnelor.dasc.helper.authentication.cas.httpcomponent;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class HttpClientUtil {

    private static final CloseableHttpClient CLIENT = HttpClients.createDefault();

    /**
     * Each map entry becomes a form field in a UTF-8 body; the caller owns the returned response
     * and must close it.
     */
    public static CloseableHttpResponse postForm(String url, Map<String, String> params) throws IOException {
        RequestBuilder request = RequestBuilder.post(url).setCharset(StandardCharsets.UTF_8);
        params.forEach(request::addParameter);
        return CLIENT.execute(request.build());
    }

    public static String getResult(CloseableHttpResponse response) throws IOException {
        // Reads and consumes the entity, so call it once per response.
        return EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
    }
}
