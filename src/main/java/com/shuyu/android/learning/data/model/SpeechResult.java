/*
 * Pairs a status and message with a describe text and two integer credit values.
 */
package com.shuyu.android.learning.data.model;

/**演讲评分结果
 * Bean: SpeechResult
 */

public class SpeechResult {

    public int status;
    public String message;
    public String describe;
    public int credit;
    public int theCredits;

}
