/*
 * Holds one speech item as strings plus an integer isTop flag: text, credit values, plain and
 * net-prefixed photo, image and demo speech, and a tutorial description.
 */
package com.shuyu.android.learning.data.model;

import java.io.Serializable;

public class Speech implements Serializable {

    public String speechId;

    public String title;

    public String speechContent;

    public String credit;

    public String photo;

    public String image;

    public String demoSpeech;

    public String speechTutorialDes;

    public int isTop;

    public String netPhoto;

    public String netImage;

    public String netDemoSpeech;

    public String receivedCredits;

    public String theCredits;


}
