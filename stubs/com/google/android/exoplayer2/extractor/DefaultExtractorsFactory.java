// Stand-in for ExoPlayer 2.12's extractor.DefaultExtractorsFactory (ExoPlayer is not served): MediaPlayer picks the format itself.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
