/*
 * Shared OkHttp media type for JSON request bodies, declared as UTF-8.
 */
package com.briroza.common.utils.http;

import okhttp3.MediaType;

public class MEDIATYPE {
    public static final MediaType JSON = MediaType.parse("application/json;charset=UTF-8");
}
