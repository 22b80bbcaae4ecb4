/*
 * Holds a credit summary: a ranking, a total count, a status and message pair, and a list of timed
 * credit entries.
 */
package com.shuyu.android.learning.data.model;

import java.io.Serializable;
import java.util.List;

public class Credit implements Serializable {

    public String ranking;

    public int countCredit;
    public int status;
    public String message;

    public List<ListBean> list;

    public static class ListBean {

        public String time;
        public int credit;
        public String content;


    }
}
