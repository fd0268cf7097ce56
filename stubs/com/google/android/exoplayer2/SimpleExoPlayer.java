// Stand-in for ExoPlayer 2.12's SimpleExoPlayer (ExoPlayer is not served): plays one progressive source
// (asset:/// paths from the app's assets, any other URI through the content resolver) with android.media.MediaPlayer.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The context is ignored in this stub, while ExoPlayer's builder uses it to set up the
         * renderers.
         */
        public SimpleExoPlayer build() {
            return new SimpleExoPlayer();
        }
    }

    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private android.media.AudioAttributes audioAttributes;
    private ProgressiveMediaSource mediaSource;
    private MediaPlayer mediaPlayer;
    private boolean playWhenReady;
    private int state = STATE_IDLE;

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    public void setAudioAttributes(AudioAttributes attributes) {
        audioAttributes = new android.media.AudioAttributes.Builder().setUsage(attributes.usage).build();
    }

    public void setMediaSource(MediaSource source) {
        // Any source other than ProgressiveMediaSource fails this cast with ClassCastException in
        // this stub, while ExoPlayer accepts every MediaSource.
        mediaSource = (ProgressiveMediaSource) source;
    }

    public void prepare() {
        releasePlayer();
        if (mediaSource == null) return;
        MediaPlayer player = new MediaPlayer();
        try {
            if (audioAttributes != null) player.setAudioAttributes(audioAttributes);
            Uri uri = mediaSource.uri;
            if ("asset".equals(uri.getScheme())) {
                // Copied out of the APK once and played from that file (ExoPlayer's AssetDataSource streams it).
                java.io.File file = new java.io.File(mediaSource.context.getCacheDir(), uri.getLastPathSegment());
                if (!file.exists()) {
                    try (java.io.InputStream in = mediaSource.context.getAssets().open(uri.getPath().substring(1));
                         java.io.OutputStream out = new java.io.FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    }
                }
                player.setDataSource(file.getPath());
            } else {
                player.setDataSource(mediaSource.context, uri);
            }
            player.setOnCompletionListener(mp -> {
                // The end of playback clears playWhenReady in this stub, while ExoPlayer leaves it
                // set in STATE_ENDED.
                playWhenReady = false;
                setState(STATE_ENDED);
            });
            setState(STATE_BUFFERING);
            // This call blocks until MediaPlayer is prepared, so BUFFERING and READY reach
            // listeners before prepare returns, while ExoPlayer's prepare returns at once and
            // loads on its own thread.
            player.prepare();
            mediaPlayer = player;
            setState(STATE_READY);
            if (playWhenReady) player.start();
        } catch (Exception e) {
            player.release();
            setState(STATE_IDLE);
            for (Player.EventListener listener : listeners) listener.onPlayerError(new ExoPlaybackException(e));
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (mediaPlayer == null) return;
        if (playWhenReady && !mediaPlayer.isPlaying()) mediaPlayer.start();
        if (!playWhenReady && mediaPlayer.isPlaying()) mediaPlayer.pause();
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void stop(boolean reset) {
        releasePlayer();
        if (reset) mediaSource = null;
        setState(STATE_IDLE);
    }

    public void release() {
        releasePlayer();
        state = STATE_IDLE;
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void setState(int newState) {
        if (state == newState) return;
        state = newState;
        for (Player.EventListener listener : listeners) listener.onPlaybackStateChanged(newState);
    }
}
