/*
 * Builds a POST whose body is the given string, encoded with the chosen media type; the url, tag
 * and headers come from OkHttpRequestBuilder.
 */
package com.briroza.common.utils.http.okhttp.builder;

import com.briroza.common.utils.http.MEDIATYPE;
import com.briroza.common.utils.http.okhttp.request.OtherRequest;
import com.briroza.common.utils.http.okhttp.request.RequestCall;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * POST with a string body, sent as JSON (MEDIATYPE.JSON) unless another media type is given.
 */
public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder>
{
    private String content;
    private MediaType mediaType = MEDIATYPE.JSON;

    public PostStringBuilder content(String content)
    {
        this.content = content;
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType)
    {
        this.mediaType = mediaType;
        return this;
    }

    @Override
    public RequestCall build()
    {
        // A null content becomes an empty body, so a POST always carries a body; because body is
        // non-null, OtherRequest never uses the content argument to make one.
        RequestBody body = RequestBody.create(mediaType, content == null ? "" : content);
        return new OtherRequest(body, content, "POST", url, tag, params, headers).build();
    }
}
