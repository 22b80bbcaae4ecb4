/*
 * Stand-in for the video player library's standard player (the served versions of that library
 * have another API): JCVideoPlayer with a title, a start control, a progress bar and a time label.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Builds its controls in code: a top title taken from the first setUp argument, and a bottom bar
 * whose button calls startOrPause and reads loading in state 1, pause in state 2 and play
 * otherwise. Times show as minutes and seconds, so 125000 ms reads 02:05.
 */
public class JCVideoPlayerStandard extends JCVideoPlayer {

    private final TextView title;
    private final Button start;
    private final ProgressBar progress;
    private final TextView time;

    public JCVideoPlayerStandard(Context context) {
        this(context, null);
    }

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setPadding(16, 16, 16, 16);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x99000000);
        start = new Button(context);
        start.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startOrPause();
            }
        });
        bar.addView(start);
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bar.addView(progress, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        time = new TextView(context);
        time.setTextColor(Color.WHITE);
        time.setPadding(16, 0, 16, 0);
        bar.addView(time);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setStateAndUi(0);
    }

    @Override
    public void setUp(String url, Object... objects) {
        super.setUp(url, objects);
        title.setText(objects.length > 0 ? String.valueOf(objects[0]) : "");
    }

    @Override
    protected void setStateAndUi(int state) {
        super.setStateAndUi(state);
        start.setText(state == 1 ? "加载中" : state == 2 ? "暂停" : "播放");
        if (state == 0) {
            setProgressAndTime(0, 0, 0, 0);
        }
    }

    @Override
    protected void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime) {
        super.setProgressAndTime(progress, secProgress, currentTime, totalTime);
        this.progress.setProgress(progress);
        this.progress.setSecondaryProgress(secProgress);
        time.setText(format(currentTime) + "/" + format(totalTime));
    }

    private static String format(int ms) {
        return String.format(Locale.US, "%02d:%02d", ms / 60000, ms / 1000 % 60);
    }
}
