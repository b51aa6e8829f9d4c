// Stands in for ExoPlayer's timeline (shrunk ad), a listener parameter type only.
package com.google.android.exoplayer2;

public final class ad {
}
