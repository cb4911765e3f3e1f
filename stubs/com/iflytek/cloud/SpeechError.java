/** Stand-in for iFlytek's MSC SDK (see README): an error that a session reports. */
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int code;

    public SpeechError(int code, String description) {
        super(description);
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorDescription() {
        return getMessage();
    }

    @Override
    public String toString() {
        return code + " " + getMessage();
    }
}
