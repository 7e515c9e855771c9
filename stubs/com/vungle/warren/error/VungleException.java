// Stand-in for the Vungle SDK 6 (not available here): the error a failed load or play reports.
package com.vungle.warren.error;

public class VungleException extends Exception {

    private final int exceptionCode;

    public VungleException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
