// Stand-in for ExoPlayer 2.12's source.MediaSource (ExoPlayer is not served).
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
