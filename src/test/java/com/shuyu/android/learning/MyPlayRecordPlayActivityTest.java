/*
 * Opens the record playback screen under Robolectric with the record from stubs/record.json, whose
 * video URL is registered with ShadowMediaPlayer. Tests find the player's controls by their text,
 * tap them, and advance the main looper's clock so that preparation, the once-a-second progress
 * reports and completion happen. They check where playback starts, which state callbacks arrive in
 * which order, that pausing the screen releases the shared MediaPlayer, and that a screen opened
 * without a record stays at its start control.
 */
package com.shuyu.android.learning;

import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.shuyu.android.learning.data.model.Record;
import com.shuyu.android.learning.view.JCVideoPlayerTimeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyPlayRecordPlayActivityTest {

    private Record.DataBean record;
    private ActivityController<MyPlayRecordPlayActivity> controller;
    private JCVideoPlayerTimeView player;

    @Before
    public void setUp() throws Exception {
        record = new Gson().fromJson(new FileReader("stubs/record.json"), Record.DataBean.class);
        // MediaInfo takes the duration and the preparation delay in milliseconds: a 600000 ms
        // video that prepares after 100 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(record.videoUrl), new ShadowMediaPlayer.MediaInfo(600000, 100));
        controller = Robolectric.buildActivity(MyPlayRecordPlayActivity.class, new Intent().putExtra("record", record)).setup();
        player = controller.get().findViewById(R.id.custom_videoplayer);
    }

    private List<View> views(String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT collects the player's descendant views whose text contains the
        // given string, so each label lookup returns the controls currently showing it.
        player.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    @Test
    public void playsRecordFromPlayedTimeAndReleasesOnPause() {
        assertEquals(1, views(record.videoName).size());
        final List<Integer> ticks = new ArrayList<>();
        player.setOnTimeListener((currentTime, totalTime) -> ticks.add(currentTime));

        views("播放").get(0).performClick();
        // 100 ms is the preparation delay registered in setUp, so by now the player has prepared
        // and stands at the record's played time, in milliseconds.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(record.playedTime * 1000, JCMediaManager.instance().mediaPlayer.getCurrentPosition());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A second later at least one progress report has arrived, and its position is not before
        // where playback began.
        assertTrue(ticks.get(ticks.size() - 1) >= record.playedTime * 1000);

        // Pausing the activity must release the media player, leaving JCMediaManager's field null.
        controller.pause();
        assertNull(JCMediaManager.instance().mediaPlayer);
    }

    @Test
    public void stateChangesReachTheListener() {
        final StringBuilder states = new StringBuilder();
        player.setOnStateListener(new JCVideoPlayerTimeView.OnStateListener() {
            @Override
            public void onPrepare() {
                states.append("prepare ");
            }

            @Override
            public void onPrepared() {
                states.append("prepared ");
            }

            @Override
            public void onStart() {
                states.append("start ");
            }

            @Override
            public void onPause() {
                states.append("pause ");
            }

            @Override
            public void onComplete() {
                states.append("complete");
            }
        });
        views("播放").get(0).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        views("暂停").get(0).performClick();
        views("播放").get(0).performClick();
        // 601 s goes past the registered 600000 ms length, so playback completes and complete is
        // the last state.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(601));
        assertEquals("prepare start prepared pause start complete", states.toString());
    }

    @Test
    public void opensWithoutRecordUnconfigured() {
        // Built with no intent extras, so the player gets no record. Tapping 播放 must leave one
        // control still showing 播放.
        player = Robolectric.buildActivity(MyPlayRecordPlayActivity.class).setup().get().findViewById(R.id.custom_videoplayer);
        views("播放").get(0).performClick();
        assertEquals(1, views("播放").size());
    }
}
