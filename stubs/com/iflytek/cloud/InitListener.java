/** Stand-in for iFlytek's MSC SDK (see README): told when a service is ready. */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
