/** Stand-in for iFlytek's MSC SDK (see README): a voiceprint session's answer. */
package com.iflytek.cloud;

public class VerifierResult {
    /** 0 when the session passed, else {@link #err}. */
    public int ret;
    public int err;
    /** Good repetitions so far and repetitions needed (enrolment). */
    public int suc;
    public int rgn;
    /** The voiceprint's id, once enrolled. */
    public String vid;
}
