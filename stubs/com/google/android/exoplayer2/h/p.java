// Stands in for ExoPlayer's track groups (shrunk h.p), a listener parameter type only.
package com.google.android.exoplayer2.h;

public final class p {
}
