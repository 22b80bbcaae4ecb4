/*
 * Extends the standard JCVideoPlayer view to report playback to optional listeners. Progress
 * updates are passed on as current and total time, four state codes become prepare, start, pause
 * and complete calls, and the prepared callback is forwarded. Each hook runs the superclass first,
 * then notifies. seekTo adds a jump to a position given in seconds.
 */
package com.shuyu.android.learning.view;

import android.content.Context;
import android.util.AttributeSet;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

public class JCVideoPlayerTimeView extends JCVideoPlayerStandard {

    /**
     * Receives every progress update; while null, updates reach no one.
     */
    private OnTimeListener onTimeListener;

    private OnStateListener onStateListener;

    public JCVideoPlayerTimeView(Context context) {
        super(context);
    }

    public JCVideoPlayerTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Forwards currentTime and totalTime unchanged, after the superclass has applied them.
     */
    @Override
    protected void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime) {
        super.setProgressAndTime(progress, secProgress, currentTime, totalTime);
        if (onTimeListener != null) {
            onTimeListener.onTime(currentTime, totalTime);
        }
    }

    /**
     * Codes other than 1, 2, 5 and 6 fall to default and reach no listener.
     */
    @Override
    protected void setStateAndUi(int state) {
        super.setStateAndUi(state);

        // player state codes: 1 preparing, 2 playing, 5 paused, 6 completed
        switch (state) {
            case 1:
                if (onStateListener != null) {
                    onStateListener.onPrepare();
                }
                break;
            case 2:
                if (onStateListener != null) {
                    onStateListener.onStart();
                }
                break;
            case 5:
                if (onStateListener != null) {
                    onStateListener.onPause();
                }
                break;
            case 6:
                if (onStateListener != null) {
                    onStateListener.onComplete();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Distinct from onPrepare: that fires when state 1 is set, this one when the superclass
     * prepared callback runs.
     */
    @Override
    public void onPrepared() {
        super.onPrepared();
        if (onStateListener != null) {
            onStateListener.onPrepared();
        }
    }

    /**
     * Converts seconds to milliseconds, so 90 becomes 90000, stores the result in the inherited
     * seek position and seeks the media player held by JCMediaManager.instance(). Values above
     * 2147483 overflow the int product.
     */
    public void seekTo(int second) {
        mSeekTimePosition = second * 1000;
        JCMediaManager.instance().mediaPlayer.seekTo(mSeekTimePosition);
    }


    public void setOnTimeListener(OnTimeListener onTimeListener) {
        this.onTimeListener = onTimeListener;
    }

    public void setOnStateListener(OnStateListener onStateListener) {
        this.onStateListener = onStateListener;
    }

    public interface OnTimeListener {
        void onTime(int currentTime, int totalTime);
    }

    public interface OnStateListener {
        void onPrepare();

        void onPrepared();

        void onStart();

        void onPause();

        void onComplete();
    }
}
