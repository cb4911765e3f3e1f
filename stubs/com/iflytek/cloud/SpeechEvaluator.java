/**
 * Stand-in for iFlytek's MSC SDK (see README): the pronunciation evaluator. Each word of the text scores 5 when it
 * was heard, else 0; the sentence scores their mean, in the stand-in's own XML.
 */
package com.iflytek.cloud;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

public class SpeechEvaluator extends Session<EvaluatorListener> {
    private String text;

    private SpeechEvaluator() {
        super(SpeechConstant.ISE_AUDIO_PATH);
    }

    public static SpeechEvaluator createEvaluator(Context context, InitListener listener) {
        listener.onInit(ErrorCode.SUCCESS);
        return new SpeechEvaluator();
    }

    /**
     * The params argument is ignored in this stub, unlike the SDK, which applies it to the
     * session.
     */
    public int startEvaluating(String text, String params, EvaluatorListener listener) {
        this.text = text;
        return open(listener);
    }

    public boolean isEvaluating() {
        return isOpen();
    }

    public void stopEvaluating() {
        stop();
    }

    @Override
    void end(List<String> heard) {
        if (heard.isEmpty()) {
            listener.onError(new SpeechError(NO_SPEECH, "no speech"));
            return;
        }
        List<String> said = words(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder scores = new StringBuilder();
        int total = 0;
        for (String word : said) {
            int score = heard.remove(word) ? 5 : 0;
            total += score;
            scores.append(String.format("<word content=\"%s\" total_score=\"%d\"/>", word, score));
        }
        listener.onResult(new EvaluatorResult(String.format(Locale.US, "<xml_result><read_sentence content=\"%s\" "
                + "total_score=\"%.1f\">%s</read_sentence></xml_result>", text, (float) total / said.size(), scores)),
                true);
    }
}
