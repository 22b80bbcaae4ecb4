/*
 * Holds a describe text and two integer credit values, with no status or message.
 */
package com.shuyu.android.learning.data.model;

import java.io.Serializable;

public class SpeechReturn implements Serializable {

    public String describe;

    public int credit;

    public int theCredits;
}
