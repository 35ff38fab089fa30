/*
 * A checked exception base that GuideNetworkException extends; its constructors forward an
 * optional message and cause to Exception.
 */
package com.solvoto.devel.exception;

public class GuideException extends Exception {
    public GuideException() {
    }

    public GuideException(String detailMessage) {
        super(detailMessage);
    }

    public GuideException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public GuideException(Throwable throwable) {
        super(throwable);
    }
}
