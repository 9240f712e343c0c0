/*
 * Reuses GetBuilder's url, tag, params and headers, but builds a HEAD request through OtherRequest
 * with no body.
 */
package com.briroza.common.utils.http.okhttp.builder;

import com.briroza.common.utils.http.okhttp.request.OtherRequest;
import com.briroza.common.utils.http.okhttp.request.RequestCall;

public class HeadBuilder extends GetBuilder
{
    @Override
    public RequestCall build()
    {
        return new OtherRequest(null, null, "HEAD", url, tag, params, headers).build();
    }
}
