/** Stand-in for iFlytek's MSC SDK (see README): told when a grammar is built. */
package com.iflytek.cloud;

public interface GrammarListener {
    void onBuildFinish(String grammarId, SpeechError error);
}
