/*
 * Gives each named error result a fixed integer code, which value() and the public code field both
 * expose, while allValues() lists every constant in declaration order. The codes are not
 * contiguous and do not follow declaration order, so ordinal() never equals the code except by
 * chance. Mapping a raw integer back to a constant means scanning allValues() for a matching
 * value(). A constant added to the enum must also be added to allValues(), or any scan over that
 * array will miss it.
 */
package com.quatalio.astros_server.beamOp;

/**
 * Error Code 관련 enum
 */
public enum ErrorCode {
    /**
     * Success is 0, and 2 is the only other non-negative code; every other code here is negative.
     */
    eErrorCodeSuccess(0),
    eErrorCodeReasonReachMaximumConnections(2),

    /**
     * This block counts up by one from -999, so eErrorCodeIsFull, the 26th entry, is -999 + 25 =
     * -974.
     */
    eErrorCodeUnknown(-999),
    eErrorCodeInvalid(-998),
    eErrorCodeNotInitialized(-997),
    eErrorCodeNotImplemented(-996),
    eErrorCodeNotSupported(-995),
    eErrorCodeBusy(-994),
    eErrorCodeNoMem(-993),
    eErrorCodeTimeout(-992),
    eErrorCodeEof(-991),
    eErrorCodeCancel(-990),
    eErrorCodeTryAgain(-989),
    eErrorCodeIO(-988),
    eErrorCodeNotExist(-987),
    eErrorCodeExist(-986),
    eErrorCodeFault(-985),
    eErrorCodeAccess(-984),
    eErrorCodeInProgress(-983),
    eErrorCodeOverflow(-982),
    eErrorCodeUnderflow(-981),
    eErrorCodeNoBuffers(-980),
    eErrorCodeInterrupted(-979),
    eErrorCodeNoResources(-978),
    eErrorCodeOutOfRange(-977),
    eErrorCodeOutOfOrder(-976),
    eErrorCodeIsEmpty(-975),
    eErrorCodeIsFull(-974),

    /**
     * Codes -1 to -4 cover file reading, Base64 decoding and JSON parsing.
     */
    eErrorCodeFileNotExist(-1),
    eErrorCodeFileContent(-2),
    eErrorCodeDecodeBase64(-3),
    eErrorCodeJsonParsing(-4),

    /**
     * Codes -101 to -106 cover device address, device info and license checks.
     */
    eErrorCodeMacNotFound(-101),
    eErrorCodeDeviceInfoNotFound(-102),
    eErrorCodeMacInvalid(-103),
    eErrorCodeDeviceInfoInvalid(-104),
    eErrorCodeLicenseInvalid(-105),
    eErrorCodeLicenseExpired(-106),

    eErrorCodeUserCodeExpired(-702),
    eErrorCodeUserCodeMaximum(-703),

    eErrorCodeNotInWhiteList(-713),

    eErrorCodeMacUnablePass(-812);

    /**
     * Set once by the constructor from the declared argument.
     */
    public int code;

    ErrorCode(int code) {
        this.code = code;
    }

    public int value() {
        return code;
    }

    /**
     * Builds a new array on each call, so a caller can change its copy without affecting other
     * callers.
     */
    public static ErrorCode[] allValues() {
        return new ErrorCode[] {
                eErrorCodeSuccess,
                eErrorCodeReasonReachMaximumConnections,

                eErrorCodeUnknown,
                eErrorCodeInvalid,
                eErrorCodeNotInitialized,
                eErrorCodeNotImplemented,
                eErrorCodeNotSupported,
                eErrorCodeBusy,
                eErrorCodeNoMem,
                eErrorCodeTimeout,
                eErrorCodeEof,
                eErrorCodeCancel,
                eErrorCodeTryAgain,
                eErrorCodeIO,
                eErrorCodeNotExist,
                eErrorCodeExist,
                eErrorCodeFault,
                eErrorCodeAccess,
                eErrorCodeInProgress,
                eErrorCodeOverflow,
                eErrorCodeUnderflow,
                eErrorCodeNoBuffers,
                eErrorCodeInterrupted,
                eErrorCodeNoResources,
                eErrorCodeOutOfRange,
                eErrorCodeOutOfOrder,
                eErrorCodeIsEmpty,
                eErrorCodeIsFull,

                eErrorCodeFileNotExist,
                eErrorCodeFileContent,
                eErrorCodeDecodeBase64,
                eErrorCodeJsonParsing,

                eErrorCodeMacNotFound,
                eErrorCodeDeviceInfoNotFound,
                eErrorCodeMacInvalid,
                eErrorCodeDeviceInfoInvalid,
                eErrorCodeLicenseInvalid,
                eErrorCodeLicenseExpired,

                eErrorCodeUserCodeExpired,
                eErrorCodeUserCodeMaximum,

                eErrorCodeNotInWhiteList,

                eErrorCodeMacUnablePass
        };

    }
}
