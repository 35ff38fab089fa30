/*
 * Subtype of GuideException, so handlers catching GuideException also catch it; its constructors
 * forward message and cause unchanged.
 */
package com.solvoto.devel.exception;

public class GuideNetworkException extends GuideException {
    public GuideNetworkException() {
    }

    public GuideNetworkException(String detailMessage) {
        super(detailMessage);
    }

    public GuideNetworkException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public GuideNetworkException(Throwable throwable) {
        super(throwable);
    }
}
