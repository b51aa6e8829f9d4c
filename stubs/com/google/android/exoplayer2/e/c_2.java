// Stands in for ExoPlayer's default extractors factory (shrunk e.c).
package com.google.android.exoplayer2.e;

public final class c_2 implements h_2 {
}
