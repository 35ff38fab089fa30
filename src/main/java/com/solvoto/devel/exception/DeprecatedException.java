/*
 * A checked exception with no fields of its own; its four constructors pass an optional message
 * and cause straight to Exception.
 */
package com.solvoto.devel.exception;

public class DeprecatedException extends Exception {
    public DeprecatedException() {
    }

    public DeprecatedException(String detailMessage) {
        super(detailMessage);
    }

    public DeprecatedException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DeprecatedException(Throwable throwable) {
        super(throwable);
    }
}
