/*
 * Wraps a status and message with a list of video entries, each giving a video's id, name, URL,
 * lesson id and three integer time values.
 */
package com.shuyu.android.learning.data.model;

import java.io.Serializable;
import java.util.List;

public class Record implements Serializable {

    public String message;

    public int status;

    public List<DataBean> data;

    public static class DataBean implements Serializable {
        public String videoId;
        public String videoName;
        public String videoUrl;
        public int videoTime;
        public int videoPlayTime;
        public int playedTime;
        public String lessonId;
    }
}
