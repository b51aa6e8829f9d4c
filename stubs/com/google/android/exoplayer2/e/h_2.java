// Stands in for ExoPlayer's extractors factory (shrunk e.h); nothing is extracted.
package com.google.android.exoplayer2.e;

public interface h_2 {
}
