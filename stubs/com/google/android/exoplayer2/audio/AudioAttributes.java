// Stand-in for ExoPlayer 2.12's audio.AudioAttributes (ExoPlayer is not served): only the usage is kept.
package com.google.android.exoplayer2.audio;

public final class AudioAttributes {
    public final int usage;

    private AudioAttributes(int usage) {
        this.usage = usage;
    }

    public static final class Builder {
        private int usage = android.media.AudioAttributes.USAGE_MEDIA;

        public Builder setUsage(int usage) {
            this.usage = usage;
            return this;
        }

        public AudioAttributes build() {
            return new AudioAttributes(usage);
        }
    }
}
