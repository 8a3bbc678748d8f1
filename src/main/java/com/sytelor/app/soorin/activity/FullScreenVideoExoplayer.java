/*
 * Plays a video URL full screen and reports its playback state back to the caller. onCreate builds
 * an ExoPlayer through ExoPlayerUtils from the url extra and resumes at the given seek position
 * and play state. onBackPressed returns the current position and playing state as a RESULT_OK
 * result, and onDestroy stops and releases the player.
 */
package com.sytelor.app.soorin.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.sytelor.app.soorin.R;
import com.sytelor.app.soorin.utils.ExoPlayerUtils;

public class FullScreenVideoExoplayer  extends AppCompatActivity {

    ExoPlayer exoPlayer;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_video_player_activity);

        String video = getIntent().getExtras().getString("url");
        // Missing seek or isPlaying extras leave these defaults of 0 and false.
        long seek = 0;
        try {
            seek = getIntent().getExtras().getLong("seek");
        }catch (Exception e){

        }
        boolean isPlaying = false;
        try {
            isPlaying = getIntent().getExtras().getBoolean("isPlaying");
        }catch (Exception e){

        }

        ExoPlayerUtils utils = new ExoPlayerUtils();
        exoPlayer = utils.prepareExoPlayerForVideoUrl(this, video);
        exoPlayer.seekTo(seek);
        // The player starts only when the caller reported that it was playing.
        exoPlayer.setPlayWhenReady(isPlaying);

        PlayerView playerView = findViewById(R.id.exoPlayerView);
        playerView.setPlayer(exoPlayer);
        playerView.showController();
    }

    @Override
    public void onBackPressed() {
        if (exoPlayer!=null){
            try {
                // Counts as playing only when play is requested and the player is ready, so a
                // paused or buffering player reports false.
                boolean isPlaying = exoPlayer.getPlayWhenReady() && exoPlayer.getPlaybackState() == Player.STATE_READY;
                Intent i = new Intent();
                i.putExtra("isPlaying", isPlaying);
                i.putExtra("seek", exoPlayer.getCurrentPosition());
                // Set before super.onBackPressed finishes the activity, so the caller receives it.
                setResult(RESULT_OK, i);
            }catch (Exception e){

            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        exoPlayer.stop();
        // Releasing frees the player's resources, and clearing the field drops the reference.
        exoPlayer.release();
        exoPlayer = null;
    }

}
