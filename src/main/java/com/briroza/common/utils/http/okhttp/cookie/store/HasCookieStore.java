/*
 * Lets a component expose the CookieStore that holds its cookies.
 */
package com.briroza.common.utils.http.okhttp.cookie.store;

public interface HasCookieStore {

    public CookieStore getCookieStore();
}
