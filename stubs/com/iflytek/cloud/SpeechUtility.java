/** Stand-in for iFlytek's MSC SDK (see README): the SDK's set-up; the appid is only kept, no key is checked. */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    /**
     * Context is ignored here, though the SDK's set-up uses it.
     */
    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility(params);
    }
}
