// Stand-in for ExoPlayer 2.12's ExoPlaybackException (ExoPlayer is not served): the error a failed source reports.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
