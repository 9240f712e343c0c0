/*
 * Holds the settings shared by every request builder and returns the concrete builder type T from
 * each setter, so calls chain without casts; subclasses read the protected fields in build().
 */
package com.briroza.common.utils.http.okhttp.builder;

import com.briroza.common.utils.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Common part of the request builders: url, tag (for OkHttpUtils.cancelTag), headers and params.
 */
@SuppressWarnings("unchecked")
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder>
{
    protected String url;
    protected Object tag;
    protected Map<String, String> headers;
    protected Map<String, String> params;

    public T url(String url)
    {
        this.url = url;
        return (T) this;
    }

    public T tag(Object tag)
    {
        this.tag = tag;
        return (T) this;
    }

    public T headers(Map<String, String> headers)
    {
        // The given map itself is kept, so later addHeader calls write into it.
        this.headers = headers;
        return (T) this;
    }

    public T addHeader(String key, String val)
    {
        if (this.headers == null)
        {
            // LinkedHashMap keeps headers in the order they were added.
            headers = new LinkedHashMap<>();
        }
        headers.put(key, val);
        return (T) this;
    }

    public abstract RequestCall build();
}
