package com.sytelor.app.soorin.utils;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sytelor.app.soorin.R;

/**
 * One audio row of a blog post: title, play/pause and a seek bar. The url is streamed on the first
 * tap, so rows that are never played download nothing. The owner (SingleActivity) pauses, stops
 * and releases mp; this class never releases it, and a player that was paused, stopped or
 * released from outside just shows the play icon again.
 */
public class AudioPlayer {

    public MediaPlayer mp;

    Activity activity;
    String url;
    String title;

    ImageView playIv;
    SeekBar seekBar;
    Handler handler = new Handler();

    boolean prepared = false;
    boolean preparing = false;
    // A tap while preparing flips whether playback starts once prepared.
    boolean playWhenPrepared = false;

    public AudioPlayer(Activity activity, String url, String title) {
        this.activity = activity;
        this.url = url;
        this.title = title;
    }

    /**
     * mp exists when this returns, so the caller can add it to its list at once.
     */
    public View setupLayout() {
        View rowView = LayoutInflater.from(activity).inflate(R.layout.audio_player_row, null, false);

        TextView titleTv = rowView.findViewById(R.id.audio_title);
        if (title == null || title.length() == 0) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setText(title);
        }

        playIv = rowView.findViewById(R.id.audio_play);
        seekBar = rowView.findViewById(R.id.audio_seekbar);

        mp = new MediaPlayer();
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                preparing = false;
                prepared = true;
                seekBar.setMax(mediaPlayer.getDuration());
                if (playWhenPrepared) {
                    play();
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                showStopped();
                seekBar.setProgress(0);
            }
        });
        // After an error the player is reset to idle, so the next tap streams the url again.
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                prepared = false;
                preparing = false;
                playWhenPrepared = false;
                showStopped();
                try {
                    mediaPlayer.reset();
                } catch (Exception e) {

                }
                return true;
            }
        });

        playIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && prepared) {
                    try {
                        mp.seekTo(progress);
                    } catch (IllegalStateException e) {

                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        return rowView;
    }

    private void toggle() {
        try {
            if (prepared) {
                if (mp.isPlaying()) {
                    mp.pause();
                    showStopped();
                } else {
                    play();
                }
            } else if (preparing) {
                playWhenPrepared = !playWhenPrepared;
                playIv.setImageResource(playWhenPrepared ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
            } else {
                mp.setDataSource(url);
                preparing = true;
                playWhenPrepared = true;
                playIv.setImageResource(android.R.drawable.ic_media_pause);
                mp.prepareAsync();
            }
        } catch (Exception e) {
            // Released from outside, or a url the player does not take.
            prepared = false;
            preparing = false;
            playWhenPrepared = false;
            showStopped();
        }
    }

    private void play() {
        mp.start();
        playIv.setImageResource(android.R.drawable.ic_media_pause);
        handler.removeCallbacks(updateSeekBar);
        handler.post(updateSeekBar);
    }

    private void showStopped() {
        handler.removeCallbacks(updateSeekBar);
        playIv.setImageResource(android.R.drawable.ic_media_play);
    }

    /**
     * Runs twice a second while playing. It stops by itself once the player was paused, stopped
     * or released from outside.
     */
    Runnable updateSeekBar = new Runnable() {
        @Override
        public void run() {
            try {
                if (mp.isPlaying()) {
                    seekBar.setProgress(mp.getCurrentPosition());
                    handler.postDelayed(this, 500);
                } else {
                    showStopped();
                }
            } catch (IllegalStateException e) {
                prepared = false;
                showStopped();
            }
        }
    };
}
