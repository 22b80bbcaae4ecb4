/*
 * Holds note text alongside an article id and a title, all as strings.
 */
package com.shuyu.android.learning.data.model;

import java.io.Serializable;

/**笔记
 * Bean: Note
 *
 */

public class Note implements Serializable {

    public String content;

    public String articleId;

    public String Title;
}
