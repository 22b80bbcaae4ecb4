/*
 * Stand-in for the video player library's base player (the served versions of that library have
 * another API). It plays the url given to setUp through JCMediaManager's MediaPlayer on its own
 * surface and reports its state through setStateAndUi: 0 normal, 1 preparing, 2 playing,
 * 5 paused, 6 completed; while playing it reports position and duration once a second through
 * setProgressAndTime.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

public class JCVideoPlayer extends FrameLayout {

    private static JCVideoPlayer current;

    protected int mSeekTimePosition;

    private String url;

    private int state;

    private SurfaceHolder holder;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            MediaPlayer player = JCMediaManager.instance().mediaPlayer;
            if (state == 2 && player != null) {
                int position = player.getCurrentPosition();
                int duration = player.getDuration();
                setProgressAndTime(duration > 0 ? position * 100 / duration : 0, 0, position, duration);
                postDelayed(this, 1000);
            }
        }
    };

    public JCVideoPlayer(Context context) {
        this(context, null);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surface = new SurfaceView(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                JCVideoPlayer.this.holder = holder;
                if (current == JCVideoPlayer.this && JCMediaManager.instance().mediaPlayer != null) {
                    JCMediaManager.instance().mediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                JCVideoPlayer.this.holder = null;
            }
        });
    }

    /**
     * objects[0], when given, is the title.
     */
    public void setUp(String url, Object... objects) {
        this.url = url;
        setStateAndUi(0);
    }

    /**
     * The start control: prepares the url, pauses while playing and resumes while paused.
     */
    protected void startOrPause() {
        MediaPlayer player = JCMediaManager.instance().mediaPlayer;
        if (state == 2) {
            player.pause();
            setStateAndUi(5);
        } else if (state == 5) {
            player.start();
            setStateAndUi(2);
        } else if (state != 1 && url != null) {
            releaseAllVideos();
            current = this;
            player = new MediaPlayer();
            JCMediaManager.instance().mediaPlayer = player;
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    JCVideoPlayer.this.onPrepared();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    setStateAndUi(6);
                }
            });
            if (holder != null) {
                player.setDisplay(holder);
            }
            try {
                player.setDataSource(url);
                setStateAndUi(1);
                player.prepareAsync();
            } catch (IOException e) {
                releaseAllVideos();
            }
        }
    }

    public void onPrepared() {
        JCMediaManager.instance().mediaPlayer.start();
        setStateAndUi(2);
    }

    /** Ticks run while playing and only then, so a pause and resume within a second starts no second run. */
    protected void setStateAndUi(int state) {
        this.state = state;
        removeCallbacks(tick);
        if (state == 2) {
            post(tick);
        }
    }

    protected void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime) {
    }

    public static void releaseAllVideos() {
        JCMediaManager.instance().release();
        if (current != null) {
            current.setStateAndUi(0);
            current = null;
        }
    }
}
