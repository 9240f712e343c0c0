/*
 * Checked exception signalling a canceled call, with a fixed message.
 */
package com.briroza.common.utils.http.okhttp.exception;

public class CanceledException extends Exception {
    public CanceledException() {
        super("Call is Canceled");
    }
}
