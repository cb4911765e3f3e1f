/** Stand-in for iFlytek's MSC SDK (see README): result codes. */
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
}
