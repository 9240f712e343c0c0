package com.briroza.common.utils.http.okhttp.request;

import com.briroza.common.utils.http.MEDIATYPE;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A request of any method. The body is requestBody, else content (sent as JSON), else none
 * (an empty body for methods that need one). Params are added to the query string.
 */
public class OtherRequest
{
    private final RequestBody requestBody;
    private final String content;
    private final String method;
    private final String url;
    private final Object tag;
    private final Map<String, String> params;
    private final Map<String, String> headers;

    public OtherRequest(RequestBody requestBody, String content, String method, String url, Object tag,
                        Map<String, String> params, Map<String, String> headers)
    {
        this.requestBody = requestBody;
        this.content = content;
        this.method = method;
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
    }

    public RequestCall build()
    {
        return new RequestCall(this);
    }

    /** Throws IllegalArgumentException when the url is not a valid http(s) url. */
    public Request generateRequest()
    {
        // A null url is rejected here too; HttpUrl.parse returns null for anything that is not a
        // well-formed http or https url.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null)
        {
            throw new IllegalArgumentException("bad url: " + url);
        }
        // addQueryParameter encodes each key and value and appends it after any query already in
        // the url, in the map's iteration order.
        if (params != null && !params.isEmpty())
        {
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            for (Map.Entry<String, String> entry : params.entrySet())
            {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            httpUrl = urlBuilder.build();
        }
        // The tag is what OkHttpUtils.cancelTag matches.
        Request.Builder builder = new Request.Builder().url(httpUrl).tag(tag);
        if (headers != null)
        {
            for (Map.Entry<String, String> entry : headers.entrySet())
            {
                // unset values (e.g. no token yet) are left out
                if (entry.getKey() != null && entry.getValue() != null)
                {
                    // header() replaces an earlier value with the same name instead of adding a
                    // second one.
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        }
        RequestBody body = requestBody;
        if (body == null && content != null)
        {
            body = RequestBody.create(MEDIATYPE.JSON, content);
        }
        // OkHttp's Request.Builder.method rejects POST, PUT and PATCH without a body, so these get
        // an empty JSON body.
        if (body == null && ("POST".equals(method) || "PUT".equals(method) || "PATCH".equals(method)))
        {
            body = RequestBody.create(MEDIATYPE.JSON, "");
        }
        // OkHttp rejects a body on GET, so a GET must come with a null requestBody and a null
        // content, as GetBuilder passes.
        return builder.method(method, body).build();
    }
}
