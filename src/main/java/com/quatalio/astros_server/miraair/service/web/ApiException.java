/*
 * Unchecked exception that carries an ApiErrorCode's number as statusCode, and that code's message
 * as its own message, optionally followed by ": " and extra detail.
 */
package com.quatalio.astros_server.miraair.service.web;

public class ApiException extends RuntimeException {
    public ApiException(ApiErrorCode errorCode) {
        super(errorCode.getErrorMsg());
        this.statusCode = errorCode.getErrorCode();
    }

    public ApiException(ApiErrorCode errorCode, String msg) {
        super(errorCode.getErrorMsg() + ": " + msg);
        this.statusCode = errorCode.getErrorCode();
    }

    public final int statusCode;

    public int getStatusCode() {
        return statusCode;
    }
}
