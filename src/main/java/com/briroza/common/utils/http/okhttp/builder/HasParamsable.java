/*
 * Contract for request builders that accept parameters one at a time or as a map, returning the
 * builder so calls can be chained.
 */
package com.briroza.common.utils.http.okhttp.builder;

import java.util.Map;

public interface HasParamsable
{
    public abstract OkHttpRequestBuilder params(Map<String, String> paramsMap);

    public abstract OkHttpRequestBuilder addParams(String key, String val);
}
