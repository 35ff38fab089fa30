package com.solvoto.devel.model.error;

/**
 * Any response body read only for its error part. Without an "error" object, getError() is null.
 */
public class APIResponse {

    private APIError error;

    public APIError getError() {
        return error;
    }
}
