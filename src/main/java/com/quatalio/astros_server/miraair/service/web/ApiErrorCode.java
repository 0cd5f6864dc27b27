/*
 * Enum pairing each API result code with its message; only success is defined, with code 0 and an
 * empty message.
 */
package com.quatalio.astros_server.miraair.service.web;

public enum ApiErrorCode {
    ERR_SUCCESS             (0,                         "");

    ApiErrorCode(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public final int    errorCode;
    public final String errorMsg;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
