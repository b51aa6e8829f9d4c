/*
 * Serves an encrypted audio file to ExoPlayer as plain bytes, decrypting it through a
 * SecureFileStore stream. The constructor opens the decrypting stream, open() skips it forward to
 * the requested position and sets how many bytes may be read, and read() hands out data until that
 * count reaches zero. close() drops the stream, so the next open() starts again from the start of
 * the file, which the forward skip depends on.
 */
package fm.radio.utils;

import android.net.Uri;

import com.facebook.crypto.exception.CryptoInitializationException;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class LocalFileDataSource implements DataSource {
    private String filePath;
    private long bytesRead;
    private InputStream inputStream;
    private long bytesRemaining;

    public LocalFileDataSource(String path) {
        this.filePath = path;
        this.bytesRead = 0;
        SecureFileStore fileStore = SecureFileStore.getInstance();
        try {
            // An open failure only logs and leaves the stream null; open() then tries again and
            // reports any error.
            this.inputStream = fileStore.openEncryptedStream(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public long open(DataSpec dataSpec) throws FileDataSource.FileDataSourceException {
        try {
            // a source closed before, or whose stream failed to open, opens it again
            if (inputStream == null) {
                inputStream = SecureFileStore.getInstance().openEncryptedStream(filePath);
            }
            RandomAccessFile file = new RandomAccessFile(filePath, "r");
            long fileSize = file.length();
            file.close();
            bytesRead = dataSpec.position;
            // the decrypted stream starts at the file's start: it is read up to the position
            byte[] skipped = new byte[8192];
            long left = dataSpec.position;
            // A cipher stream cannot seek, so bytes are read and discarded in chunks of up to
            // 8192. Position 10000 takes a read of 8192 and then 1808, or more reads if they come
            // back shorter. Running out before that means the position is past the end.
            while (left > 0) {
                int n = inputStream.read(skipped, 0, (int) Math.min(left, skipped.length));
                if (n == -1) {
                    throw new EOFException();
                }
                left -= n;
            }
            // a length of -1 means "read to the end of the file"
            bytesRemaining = dataSpec.length == -1L
                    ? fileSize - dataSpec.position : dataSpec.length;

            if (bytesRemaining < 0) {
                throw new EOFException();
            }
        } catch (IOException e) {
            throw new FileDataSource.FileDataSourceException(e);
        } catch (CryptoInitializationException e) {
            // Wrapped twice because FileDataSourceException takes an IOException as its cause.
            throw new FileDataSource.FileDataSourceException(new IOException(e));
        }

        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws FileDataSource.FileDataSourceException {
        if (bytesRemaining == 0) {
            return -1;
        } else {
            try {
                // Never asks for more than the remaining count, so a bounded DataSpec is not read
                // past its length; a -1 from the stream is passed on unchanged.
                int bytesToRead = (int) Math.min(bytesRemaining, readLength);
                int bytesRead = inputStream.read(buffer, offset, bytesToRead);
                if (bytesRead > 0) {
                    this.bytesRead += bytesRead;
                    bytesRemaining -= bytesRead;
                }
                return bytesRead;
            } catch (IOException e) {
                throw new FileDataSource.FileDataSourceException(e);
            }
        }
    }

    @Override
    public void close() throws IOException {
        if (inputStream != null) {
            inputStream.close();
            inputStream = null;
        }
    }

    @Override
    public Uri getUri() {
        return null;
    }
}
