package fm.radio.callback;

import fm.radio.model.Album;
import fm.radio.model.Artist;
import fm.radio.model.Playlist;
import fm.radio.model.Song;

import java.util.ArrayList;

/**
 * Delivers one status with playlists, albums, artists and seven separate song lists at once, plus
 * a refresh signal.
 */
public interface PlaylistDataListener {
    void onDataLoaded(String status, ArrayList<Playlist> playlists, ArrayList<Album> albums,
                      ArrayList<Artist> artists, ArrayList<Song> songs, ArrayList<Song> artistsSongs,
                      ArrayList<Song> heartedSongs, ArrayList<Song> albumSongs, ArrayList<Song> likeSongs,
                      ArrayList<Song> twentyFiveTop);
    void onRefresh();
}
