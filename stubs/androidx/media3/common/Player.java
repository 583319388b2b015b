// Stand-in for androidx.media3 (Player): the playback states and the listener that a player calls.
package androidx.media3.common;

public interface Player {
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    interface Listener {
        default void onPlaybackStateChanged(int playbackState) {
        }

        default void onPlayerError(PlaybackException error) {
        }
    }
}
