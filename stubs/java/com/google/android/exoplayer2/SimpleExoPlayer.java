// Stand-in for ExoPlayer 2 (old API) com.google.android.exoplayer2.SimpleExoPlayer. A video player
// is a renderer, so this one decodes nothing: it keeps the state the app sets and reads, moves
// from BUFFERING to READY after prepare as the real one does once data arrives, lets the position
// run with the clock while ready and playing, and tells its listeners of each change.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {

    final Handler handler = new Handler(Looper.getMainLooper());
    final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();

    int playbackState = STATE_IDLE;
    boolean playWhenReady = false;
    boolean released = false;
    // Position at positionTime (elapsedRealtime); it grows from there while playing.
    long position = 0;
    long positionTime = SystemClock.elapsedRealtime();

    final Runnable becomeReady = new Runnable() {
        @Override
        public void run() {
            setState(STATE_READY);
        }
    };

    @Override
    public void prepare(MediaSource mediaSource) {
        if (released)
            return;
        handler.removeCallbacks(becomeReady);
        setState(STATE_BUFFERING);
        handler.post(becomeReady);
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (released || this.playWhenReady == playWhenReady)
            return;
        holdPosition();
        this.playWhenReady = playWhenReady;
        notifyListeners();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void seekTo(long positionMs) {
        if (released)
            return;
        position = Math.max(0, positionMs);
        positionTime = SystemClock.elapsedRealtime();
    }

    @Override
    public long getCurrentPosition() {
        if (playWhenReady && playbackState == STATE_READY) {
            return position + (SystemClock.elapsedRealtime() - positionTime);
        }
        return position;
    }

    @Override
    public void stop() {
        if (released)
            return;
        handler.removeCallbacks(becomeReady);
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        handler.removeCallbacks(becomeReady);
        holdPosition();
        playbackState = STATE_IDLE;
        released = true;
        listeners.clear();
    }

    private void setState(int state) {
        if (playbackState == state)
            return;
        holdPosition();
        playbackState = state;
        notifyListeners();
    }

    // Folds the time played so far into position before the state or playWhenReady changes.
    private void holdPosition() {
        position = getCurrentPosition();
        positionTime = SystemClock.elapsedRealtime();
    }

    private void notifyListeners() {
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
