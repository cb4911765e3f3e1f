/**
 * Stand-in for iFlytek's MSC SDK (see README): the voiceprint service. It keeps, in memory, per user the password
 * being trained, its good repetitions and whether its model is done; a session is one utterance of the password.
 */
package com.iflytek.cloud;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SpeakerVerifier extends Session<VerifierListener> {
    static final int RECORD_TOO_SHORT = 11606, TEXT_DIFFERS = 11607, NO_MODEL = 11610, REPETITIONS = 5;

    private static final class Model {
        String password;
        int repetitions;
        boolean done;
    }

    /**
     * Models are kept only in this process's memory and are lost when it exits, unlike the SDK,
     * whose voiceprint models are stored by iFlytek's cloud service.
     */
    private static final Map<String, Model> models = new HashMap<>();

    private SpeakerVerifier() {
        super(SpeechConstant.ISV_AUDIO_PATH);
    }

    public static SpeakerVerifier createVerifier(Context context, InitListener listener) {
        // onInit gets SUCCESS at once here, while the SDK reports how starting its service
        // actually went.
        listener.onInit(ErrorCode.SUCCESS);
        return new SpeakerVerifier();
    }

    public int startListening(VerifierListener listener) {
        return open(listener);
    }

    @Override
    void end(List<String> heard) {
        String user = params.get(SpeechConstant.AUTH_ID), password = params.get(SpeechConstant.ISV_PWD);
        VerifierResult result = new VerifierResult();
        result.rgn = REPETITIONS;
        synchronized (models) {
            Model model = models.computeIfAbsent(user, name -> new Model());
            if (heard.isEmpty()) {
                result.err = RECORD_TOO_SHORT;
            } else if (!heard.equals(words(password.getBytes(StandardCharsets.UTF_8)))) {
                result.err = TEXT_DIFFERS;
            } else if ("train".equals(params.get(SpeechConstant.ISV_SST))) {
                if (!password.equals(model.password)) {
                    model.password = password;
                    model.repetitions = 0;
                    model.done = false;
                }
                result.suc = model.repetitions = model.repetitions % REPETITIONS + 1;
                if (result.suc == REPETITIONS) {
                    model.done = true;
                    result.vid = UUID.nameUUIDFromBytes((user + "\n" + password).getBytes(StandardCharsets.UTF_8))
                            .toString();
                }
            } else if (!model.done || !password.equals(model.password)) {
                result.err = NO_MODEL;
            }
        }
        result.ret = result.err;
        listener.onResult(result);
    }
}
