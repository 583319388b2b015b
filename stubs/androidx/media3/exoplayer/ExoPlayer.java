// Stand-in for androidx.media3 (ExoPlayer and its Builder): plays a MediaItem through
// android.media.MediaPlayer. Prepared -> STATE_READY, completion -> STATE_ENDED, error (or a data
// source that cannot be set) -> onPlayerError; listeners are called on the main looper.
package androidx.media3.exoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

import java.util.ArrayList;
import java.util.List;

public class ExoPlayer implements Player {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Player.Listener> listeners = new ArrayList<>();
    private MediaPlayer mediaPlayer;
    private MediaItem mediaItem;
    private float volume = 1f;
    private boolean prepared;

    private ExoPlayer() {
    }

    public static final class Builder {
        /**
         * This stub ignores the context, unlike Media3, whose builder uses it to set up the
         * player.
         */
        public Builder(Context context) {
        }

        public ExoPlayer build() {
            return new ExoPlayer();
        }
    }

    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public void addListener(Player.Listener listener) {
        listeners.add(listener);
    }

    public void prepare() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            setVolume(volume);
            // Media3 reports STATE_BUFFERING before STATE_READY, while this stub reports only
            // READY and ENDED.
            for (Player.Listener l : new ArrayList<>(listeners)) l.onPlaybackStateChanged(STATE_READY);
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            for (Player.Listener l : new ArrayList<>(listeners)) l.onPlaybackStateChanged(STATE_ENDED);
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            error(what, "ERROR_CODE_" + what + "_" + extra);
            return true;
        });
        try {
            mediaPlayer.setDataSource(mediaItem.uri);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            handler.post(() -> error(2000, "ERROR_CODE_IO_UNSPECIFIED"));
        }
    }

    private void error(int code, String name) {
        PlaybackException error = new PlaybackException(name, code, name);
        for (Player.Listener l : new ArrayList<>(listeners)) l.onPlayerError(error);
    }

    public void play() {
        // Before the player is prepared, this stub drops the call. In Media3, play() sets
        // playWhenReady, so playback starts once the player is ready.
        if (prepared) mediaPlayer.start();
    }

    public void pause() {
        if (prepared) mediaPlayer.pause();
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public void stop() {
        if (prepared) mediaPlayer.stop();
        prepared = false;
    }

    public void release() {
        prepared = false;
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = null;
        listeners.clear();
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (prepared) mediaPlayer.setVolume(volume, volume);
    }

    public Format getVideoFormat() {
        return prepared && mediaPlayer.getVideoWidth() > 0 ? new Format(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight()) : null;
    }

    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        if (mediaPlayer != null) mediaPlayer.setDisplay(holder);
    }
}
