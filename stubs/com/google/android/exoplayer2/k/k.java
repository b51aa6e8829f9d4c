// Stands in for ExoPlayer's bandwidth meter (shrunk k.k); it measures nothing.
package com.google.android.exoplayer2.k;

public final class k {
}
