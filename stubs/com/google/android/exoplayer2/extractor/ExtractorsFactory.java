// Stands in for ExoPlayer's ExtractorsFactory; nothing is extracted.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
