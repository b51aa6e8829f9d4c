// Stands in for ExoPlayer's playback parameters (shrunk u), a listener parameter type only.
package com.google.android.exoplayer2;

public final class u {
}
