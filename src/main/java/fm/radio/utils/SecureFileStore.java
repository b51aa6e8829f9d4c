/*
 * Singleton that encrypts downloaded audio into files, decrypts them for playback, and caches each
 * song's cover before the song is recorded in the playlist store. init must run before the other
 * methods, since it creates the Conceal Crypto, the entity used for reading, the Context behind
 * the cache folder and the PlaylistStore. A save encrypts the stream first; a background task then
 * fetches the cover and stores the song on the main thread.
 */
package fm.radio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.Entity;
import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.util.SystemNativeCryptoLibrary;

import okio.BufferedSource;
import fm.radio.model.Song;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SecureFileStore {
    private static SecureFileStore instance;
    private Crypto crypto;
    private Entity entity;
    private Context context;
    private boolean initialized = false;
    private PlaylistStore storage;

    private SecureFileStore() {
        initialized = false;
    }

    public static SecureFileStore getInstance() {
        if (instance == null) {
            instance = new SecureFileStore();
        }

        return instance;
    }

    public InputStream openEncryptedStream(String path) throws CryptoInitializationException, IOException {
        System.currentTimeMillis();
        FileInputStream fis = new FileInputStream(path);
        // Decryption uses the entity set by init, while saveStreamEncrypted writes with a fixed
        // entity string, so reading those files back needs init to have been given that same
        // string.
        InputStream is = crypto.getCipherInputStream(fis, entity);
        return is;
    }

    public String appendSuffix(File file, String suffix) {
        String filename = file.getAbsolutePath();
        String newfilename = filename;

        int dotloc = filename.lastIndexOf('.');

        // Everything from the last dot is replaced by the suffix: with an empty suffix,
        // /music/song.mp3 becomes /music/song, and a name with no dot just gets the suffix added.
        if (dotloc > 0) {
            String extension = filename.substring(dotloc);
            newfilename = filename.substring(0, dotloc) + suffix;
        }
        else {
            newfilename += suffix;
        }
        return newfilename;
    }


    public String downloadImageToCache(String imageURL, String fileName){
        try {
            URL url = new URL(imageURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bp = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            // a reply that is no image, such as an error page, leaves the song without a cover
            if (bp == null) {
                return "0";
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int quality = 80;
            // The cover is stored as JPEG at quality 80, whatever format it arrived in, under the
            // cache folder's tempim directory with the given name.
            bp.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            File file = new File(context.getExternalCacheDir() + File.separator + "/tempim/");
            if(!file.exists()){
                file.mkdirs();
            }

            File myfile = new File(file, fileName);

            myfile.createNewFile();
            try (FileOutputStream fos = new FileOutputStream (myfile)) {
                fos.write(bos.toByteArray());
            }

            return myfile.getAbsolutePath();
        } catch (IOException e) {
            // Any I/O failure, including a malformed address, gives the same "0" that callers test
            // for.
            return "0";
        }
    }


    public void init(Context context, String password) {
        this.context = context;
        crypto = new Crypto(new SharedPrefsBackedKeyChain(context), new SystemNativeCryptoLibrary());
        entity = new Entity(password);
        initialized = true;
        storage = new PlaylistStore(context);
    }

    public void saveStreamEncrypted(String path, BufferedSource streamSource, Song song) throws IOException {
        try {
            System.currentTimeMillis();
            // The saved file keeps the path without its extension, and that name is also used for
            // the cover image.
            File file = new File(appendSuffix(new File(path), ""));
            final String fileName = file.getName();
            // Without the native library nothing is written and no song is stored, and the caller
            // gets no error.
            if (!crypto.isAvailable()) {
                return;
            }

            BufferedOutputStream outStreamBuffered = new BufferedOutputStream(new FileOutputStream(file));
            OutputStream outStream = crypto.getCipherOutputStream(outStreamBuffered, new Entity("YOUR_SECRET_KEY"));

            InputStream inStream = streamSource.inputStream();
            byte[] buffer = new byte[2048];
            int len;
            try {
                // Copies 2048 bytes at a time through the cipher stream; both streams and the
                // source are closed even when the copy fails.
                while ((len = inStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
            } finally {
                inStream.close();
                outStream.close();
                streamSource.close();
            }

            // cache the cover image when it can be fetched (a station's is a drawable name), then store the song
            new AsyncTask<String, Void, String>() {
                String downloadedPath;
                @Override
                protected String doInBackground(String... params) {
                    downloadedPath = downloadImageToCache(song.getImageUrl(), fileName);
                    if(!downloadedPath.equals("0")) {
                        return "1";
                    }
                    else{
                        return "0";
                    }
                }


                protected void onPostExecute(String result) {
                    super.onPostExecute(result);

                    if(result.equals("1")){
                        song.setImage(downloadedPath);
                        song.setSmallImage(downloadedPath);
                    }
                    song.setFileName(fileName);
                    storage.addSong(song);
                }
            }.execute();

        } catch (UnsupportedOperationException e) {
            // Logged and not rethrown, like the final catch-all, so the caller sees these failures
            // as a normal return.
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            // the download failed: the caller says so
            throw e;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


}
