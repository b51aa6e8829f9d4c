// Stands in for ExoPlayer's DataSource, the unshrunk name of k.g that LocalFileDataSource implements.
package com.google.android.exoplayer2.upstream;

import com.google.android.exoplayer2.k.g;

public interface DataSource extends g {
}
