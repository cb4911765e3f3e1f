/** Stand-in for iFlytek's MSC SDK (see README): the evaluator's callbacks. */
package com.iflytek.cloud;

public interface EvaluatorListener extends Session.Listener {
    void onResult(EvaluatorResult result, boolean isLast);
}
