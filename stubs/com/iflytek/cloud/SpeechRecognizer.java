/**
 * Stand-in for iFlytek's MSC SDK (see README): the grammar recognizer. buildGrammar reads an ABNF root rule
 * "$name = a | b | ..."; a session answers with the first alternative that the words heard contain.
 */
package com.iflytek.cloud;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpeechRecognizer extends Session<RecognizerListener> {
    private static final Map<String, List<String>> grammars = Collections.synchronizedMap(new HashMap<>());
    private List<String> grammar;

    private SpeechRecognizer() {
        super(SpeechConstant.ASR_AUDIO_PATH);
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        listener.onInit(ErrorCode.SUCCESS);
        return new SpeechRecognizer();
    }

    /**
     * grammarType is ignored, and the content is always read as ABNF with one flat root rule,
     * while the SDK's grammar builder also handles BNF and rules that refer to other rules.
     */
    public int buildGrammar(String grammarType, String grammarContent, GrammarListener listener) {
        Matcher root = Pattern.compile("(?:^|;)\\s*root\\s+(\\$\\w+)\\s*(?:;|$)").matcher(grammarContent);
        Matcher rule = root.find()
                ? Pattern.compile("(?:^|;)\\s*" + Pattern.quote(root.group(1)) + "\\s*=([^;]*)").matcher(grammarContent)
                : null;
        if (rule == null || !rule.find() || rule.group(1).isBlank()) {
            listener.onBuildFinish(null, new SpeechError(INVALID, "grammar without a root rule"));
            return INVALID;
        }
        List<String> alternatives = new ArrayList<>();
        for (String alternative : rule.group(1).split("\\|")) {
            alternatives.add(alternative.trim().toLowerCase());
        }
        String id = "grammar" + grammars.size();
        grammars.put(id, alternatives);
        listener.onBuildFinish(id, null);
        return ErrorCode.SUCCESS;
    }

    /** A cloud grammar session: it needs cloud_grammar naming a built grammar. */
    public int startListening(RecognizerListener listener) {
        grammar = grammars.get(params.get(SpeechConstant.CLOUD_GRAMMAR));
        if (grammar == null) {
            return INVALID;
        }
        return open(listener);
    }

    public void stopListening() {
        stop();
    }

    @Override
    void end(List<String> heard) {
        if (heard.isEmpty()) {
            listener.onError(new SpeechError(NO_SPEECH, "no speech"));
            return;
        }
        for (String alternative : grammar) {
            List<String> words = Arrays.asList(alternative.split("\\s+"));
            if (Collections.indexOfSubList(heard, words) >= 0) {
                listener.onResult(new RecognizerResult(String.format("{\"sn\":1,\"ls\":true,\"ws\":[{\"cw\":"
                        + "[{\"w\":\"%s\",\"sc\":%d}]}]}", alternative, 100 * words.size() / heard.size())), true);
                return;
            }
        }
        listener.onError(new SpeechError(NO_MATCH, "no match"));
    }
}
