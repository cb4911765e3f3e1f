/** Stand-in for iFlytek's MSC SDK (see README): the verifier's callbacks. */
package com.iflytek.cloud;

public interface VerifierListener extends Session.Listener {
    void onResult(VerifierResult result);
}
