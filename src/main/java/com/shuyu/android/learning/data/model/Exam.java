package com.shuyu.android.learning.data.model;

import java.io.Serializable;
import java.util.List;

public class Exam implements Serializable {

    public String examId;

    /**
     * Length of the exam in seconds.
     */
    public int examTime;

    public List<SubjectlistBean> subjectlist;

    public static class SubjectlistBean implements Serializable {

        public String subjectId;
        /**
         * 0 single choice, 1 multiple choice, any other value true/false (judge).
         */
        public int subjecttype;
        public String subject;
        public List<OptionlistBean> optionlist;

        public static class OptionlistBean implements Serializable {
            public String optionId;
            public String optioncontent;
        }
    }
}
