/*
 * Stand-in for the video player library's media manager (the served versions of that library have
 * another API): it holds the one android.media.MediaPlayer that all players share.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.media.MediaPlayer;

public class JCMediaManager {

    private static final JCMediaManager INSTANCE = new JCMediaManager();

    public MediaPlayer mediaPlayer;

    public static JCMediaManager instance() {
        return INSTANCE;
    }

    void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
