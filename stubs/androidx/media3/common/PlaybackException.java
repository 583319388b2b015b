// Stand-in for androidx.media3 (PlaybackException): a player's error, with its code and the code's name.
package androidx.media3.common;

public class PlaybackException extends Exception {
    public final int errorCode;
    private final String errorCodeName;

    public PlaybackException(String message, int errorCode, String errorCodeName) {
        super(message);
        this.errorCode = errorCode;
        this.errorCodeName = errorCodeName;
    }

    public String getErrorCodeName() {
        return errorCodeName;
    }
}
