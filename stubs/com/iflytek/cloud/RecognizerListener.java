/** Stand-in for iFlytek's MSC SDK (see README): the recognizer's callbacks. */
package com.iflytek.cloud;

public interface RecognizerListener extends Session.Listener {
    void onResult(RecognizerResult result, boolean isLast);
}
