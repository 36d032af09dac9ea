// Stand-in for the full-screen screen that the app added to android-youtube-player (the served library
// core 11.1.0 has no such class): plays the video id of extra "url" full screen from second "position".
package com.pierfrancescosoffritti.androidyoutubeplayer.core.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

public class YoutubeFullScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String videoId = getIntent().getStringExtra("url");
        final float position = getIntent().getFloatExtra("position", 0f);
        YouTubePlayerView playerView = new YouTubePlayerView(this);
        setContentView(playerView);
        getLifecycle().addObserver(playerView);
        playerView.enterFullScreen();
        playerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                if (videoId != null) {
                    youTubePlayer.loadVideo(videoId, position);
                }
            }
        });
    }
}
