// Stand-in for ExoPlayer 2.12's com.google.android.exoplayer2.C (ExoPlayer is not served): the one constant the app uses.
package com.google.android.exoplayer2;

public final class C {
    public static final int USAGE_ALARM = android.media.AudioAttributes.USAGE_ALARM;

    private C() {
    }
}
