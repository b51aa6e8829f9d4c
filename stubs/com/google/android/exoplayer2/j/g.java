// Stands in for ExoPlayer's track selections (shrunk j.g), a listener parameter type only.
package com.google.android.exoplayer2.j;

public final class g {
}
