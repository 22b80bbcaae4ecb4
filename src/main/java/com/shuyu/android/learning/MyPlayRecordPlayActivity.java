/*
 * Replays a recorded video from where it was left. The activity reads a Record.DataBean from the
 * "record" extra and hosts a fragment that receives it as an argument. Once the activity is
 * created, the fragment gives the record's URL and name to the player and seeks to playedTime when
 * the player reports it is prepared. It releases the library's players when paused.
 */
package com.shuyu.android.learning;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.shuyu.android.learning.data.model.Record;
import com.shuyu.android.learning.view.JCVideoPlayerTimeView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

public class MyPlayRecordPlayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_history);
        // May be null; the fragment checks for that before touching the player.
        Record.DataBean record = (Record.DataBean) getIntent().getSerializableExtra("record");
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content,
                        VideoJieCaoPlayHistoryFragment.newInstance(record)).commit();
    }

    public static class VideoJieCaoPlayHistoryFragment extends BaseFragment {

        private JCVideoPlayerTimeView mVideoView;
        private Record.DataBean record;


        /**
         * The record travels in the arguments Bundle, so a fragment the framework recreates still
         * finds it.
         */
        public static VideoJieCaoPlayHistoryFragment newInstance(Record.DataBean record) {

            VideoJieCaoPlayHistoryFragment video = new VideoJieCaoPlayHistoryFragment();
            Bundle args = new Bundle();
            args.putSerializable("record", record);
            video.setArguments(args);
            return video;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_video_jiecao, container, false);
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Without a record, initView is skipped and the player is never set up.
            if (getArguments() != null) {
                record = (Record.DataBean) getArguments().getSerializable("record");
                if (record != null) {
                    initView();
                }
            }
        }

        private void initView() {

            // getView() returns the layout inflated in onCreateView, which has run before
            // onActivityCreated.
            mVideoView = getView().findViewById(R.id.custom_videoplayer);
            mVideoView.setUp(record.videoUrl,record.videoName);
            mVideoView.setOnStateListener(new JCVideoPlayerTimeView.OnStateListener() {

                @Override
                public void onPrepare() {
                }

                @Override
                public void onPrepared() {
                    // Seeking waits for the prepared callback, so playback resumes at the saved
                    // playedTime.
                    mVideoView.seekTo(record.playedTime);
                }

                @Override
                public void onPause() {

                }

                @Override
                public void onStart() {

                }

                @Override
                public void onComplete() {

                }
            });

        }

        @Override
        public void onPause() {
            super.onPause();
            // A static call on JCVideoPlayer, so it acts on the library's players as a whole, not
            // just mVideoView.
            JCVideoPlayer.releaseAllVideos();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }
    }
}
