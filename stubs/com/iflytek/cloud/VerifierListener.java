/** Stand-in for iFlytek's MSC SDK (see README): the verifier's callbacks. */
package com.iflytek.cloud;

import android.os.Bundle;

public interface VerifierListener {
    void onVolumeChanged(int volume, byte[] data);
    void onBeginOfSpeech();
    void onEndOfSpeech();
    void onResult(VerifierResult result);
    void onError(SpeechError error);
    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
