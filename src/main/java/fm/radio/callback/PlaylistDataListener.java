package fm.radio.callback;

import fm.radio.model.Album;
import fm.radio.model.Artist;
import fm.radio.model.Playlist;
import fm.radio.model.Song;

import java.util.ArrayList;

/**
 * Delivers one status with banners, albums, artists and seven separate song lists at once, plus
 * a refresh signal.
 */
public interface PlaylistDataListener {
    void onDataLoaded(String status, ArrayList<Playlist> banners, ArrayList<Album> albums,
                      ArrayList<Artist> artists, ArrayList<Song> featuredSongs, ArrayList<Song> musicDirectorSongs,
                      ArrayList<Song> actorSongs, ArrayList<Song> devotionSongs, ArrayList<Song> singerSongs,
                      ArrayList<Song> oldSongs);
    void onRefresh();
}
