/** Stand-in for iFlytek's MSC SDK (see README): a evaluator's result text. */
package com.iflytek.cloud;

public class EvaluatorResult {
    private final String text;

    public EvaluatorResult(String text) {
        this.text = text;
    }

    public String getResultString() {
        return text;
    }
}
