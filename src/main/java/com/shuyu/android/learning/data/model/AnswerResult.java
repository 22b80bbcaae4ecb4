/*
 * Reply to an exam submission as Gson reads it: outcome, message, and the score with its pass
 * flag.
 */
package com.shuyu.android.learning.data.model;

public class AnswerResult {

    public int status;

    public String message;

    public DataBean data;

    public static class DataBean {
        public int examscore;
        /**
         * 1 passed, 0 not.
         */
        public int status;
    }
}
