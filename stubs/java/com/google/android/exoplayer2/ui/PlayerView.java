// Stand-in for ExoPlayer 2 (old API) com.google.android.exoplayer2.ui.PlayerView. It shows no
// video (the player decodes nothing): a black frame whose controller is one play/pause button
// that drives the player's playWhenReady and follows its state.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.exoplayer2.Player;

/**
 * Touching the view does not bring up the controller as in ExoPlayer's PlayerView; the button
 * appears only after showController.
 */
public class PlayerView extends FrameLayout {

    public static final int SHOW_BUFFERING_NEVER = 0;
    public static final int SHOW_BUFFERING_ALWAYS = 2;

    Player player;
    int showBuffering = SHOW_BUFFERING_NEVER;
    final ImageView playPause;

    final Player.EventListener listener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updatePlayPause();
        }
    };

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        playPause = new ImageView(context);
        playPause.setImageResource(android.R.drawable.ic_media_play);
        playPause.setVisibility(View.GONE);
        playPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    player.setPlayWhenReady(!player.getPlayWhenReady());
                }
            }
        });
        addView(playPause, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setPlayer(Player player) {
        if (this.player == player)
            return;
        if (this.player != null) {
            this.player.removeListener(listener);
        }
        this.player = player;
        if (player != null) {
            player.addListener(listener);
        }
        updatePlayPause();
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * Once shown, the button stays, whereas ExoPlayer's controller hides again after its timeout.
     */
    public void showController() {
        playPause.setVisibility(View.VISIBLE);
    }

    // Only kept: the stand-in player is never buffering for long enough to show a spinner.
    public void setShowBuffering(int showBuffering) {
        this.showBuffering = showBuffering;
    }

    void updatePlayPause() {
        boolean playing = player != null && player.getPlayWhenReady();
        playPause.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }
}
