package fm.radio.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fm.radio.model.Playlist2;
import fm.radio.model.Song;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;
import java.util.UUID;

/**
 * The app's local store: recent history, favourites, playlists and downloads, kept as Gson JSON in
 * a preferences file of its own. A Boolean argument picks the online list (true) or the offline
 * one (false).
 */
public class PlaylistStore {
    private static final Type SONGS = new TypeToken<ArrayList<Song>>() {}.getType();
    private static final Type PLAYLISTS = new TypeToken<ArrayList<Playlist2>>() {}.getType();

    private SharedPreferences prefs;
    private Gson gson = new Gson();

    public PlaylistStore(Context context) {
        prefs = context.getSharedPreferences("playlist_store", Context.MODE_PRIVATE);
    }

    private String key(String name, Boolean online) {
        return name + (online ? "_online" : "_offline");
    }

    private <T> ArrayList<T> read(String key, Type type) {
        return gson.fromJson(prefs.getString(key, "[]"), type);
    }

    private void write(String key, Object list) {
        prefs.edit().putString(key, gson.toJson(list)).apply();
    }

    /** Two entries are the same song when their id and title match. */
    private static boolean sameSong(Song a, Song b) {
        return Objects.equals(a.getId(), b.getId()) && Objects.equals(a.getTitle(), b.getTitle());
    }

    /** Puts the song first in the history, dropping an older entry of the same song. */
    public void addRecentSong(Song song, Boolean online) {
        ArrayList<Song> songs = read(key("recent", online), SONGS);
        for (Iterator<Song> it = songs.iterator(); it.hasNext(); ) {
            Song old = it.next();
            if (sameSong(old, song)) {
                it.remove();
            }
        }
        songs.add(0, song);
        write(key("recent", online), songs);
    }

    /** The newest played songs first, at most limitCount of them. */
    public ArrayList<Song> getRecentSongs(Boolean online, String limitCount) {
        ArrayList<Song> songs = read(key("recent", online), SONGS);
        return new ArrayList<>(songs.subList(0, Math.min(Integer.parseInt(limitCount), songs.size())));
    }

    public ArrayList<Song> getFavouriteSongs() {
        return read("favourites", SONGS);
    }

    /** The song's place among the favourites, -1 if it is none. */
    public int favouriteIndex(Song song) {
        ArrayList<Song> songs = getFavouriteSongs();
        for (int i = 0; i < songs.size(); i++) {
            if (sameSong(songs.get(i), song)) {
                return i;
            }
        }
        return -1;
    }

    /** Adds the song to the favourites, or removes it when it is one already. */
    public void toggleFavourite(Song song) {
        ArrayList<Song> songs = getFavouriteSongs();
        int index = favouriteIndex(song);
        if (index < 0) {
            songs.add(song);
        } else {
            songs.remove(index);
        }
        write("favourites", songs);
    }

    public ArrayList<Playlist2> getPlaylists(Boolean online) {
        return read(key("playlists", online), PLAYLISTS);
    }

    /** Creates an empty playlist and returns the whole updated list. */
    public ArrayList<Playlist2> addPlaylist(String name, Boolean online) {
        ArrayList<Playlist2> playlists = getPlaylists(online);
        playlists.add(new Playlist2(UUID.randomUUID().toString(), name, null));
        write(key("playlists", online), playlists);
        return playlists;
    }

    public void removePlaylist(String id, Boolean online) {
        ArrayList<Playlist2> playlists = getPlaylists(online);
        for (Iterator<Playlist2> it = playlists.iterator(); it.hasNext(); ) {
            if (it.next().getId().equals(id)) {
                it.remove();
            }
        }
        write(key("playlists", online), playlists);
    }

    public ArrayList<Song> getPlaylistSongs(String playlistId, Boolean online) {
        for (Playlist2 playlist : getPlaylists(online)) {
            if (playlist.getId().equals(playlistId)) {
                return playlist.getSongs();
            }
        }
        return new ArrayList<>();
    }

    public void addSongToPlaylist(Song song, String playlistId, Boolean online) {
        ArrayList<Playlist2> playlists = getPlaylists(online);
        for (Playlist2 playlist : playlists) {
            if (playlist.getId().equals(playlistId)) {
                playlist.getSongs().add(song);
            }
        }
        write(key("playlists", online), playlists);
    }

    /** Removes the song from the playlist playlistId only (the one on screen). */
    public void removeSongFromPlaylist(String songId, String playlistId, Boolean online) {
        ArrayList<Playlist2> playlists = getPlaylists(online);
        for (Playlist2 playlist : playlists) {
            for (Iterator<Song> it = playlist.getSongs().iterator(); it.hasNext(); ) {
                if (songId.equals(it.next().getId()) && playlist.getId().equals(playlistId)) {
                    it.remove();
                }
            }
        }
        write(key("playlists", online), playlists);
    }

    public void removeFromPlaylist(String songId, String playlistId, Boolean online) {
        removeSongFromPlaylist(songId, playlistId, online);
    }

    /** Records a downloaded song. */
    public void addSong(Song song) {
        ArrayList<Song> songs = getDownloadedSongs();
        songs.add(song);
        write("downloads", songs);
    }

    public ArrayList<Song> getDownloadedSongs() {
        return read("downloads", SONGS);
    }

    public void removeDownload(String songId) {
        ArrayList<Song> songs = getDownloadedSongs();
        for (Iterator<Song> it = songs.iterator(); it.hasNext(); ) {
            if (songId.equals(it.next().getId())) {
                it.remove();
            }
        }
        write("downloads", songs);
    }

    public void clearData() {
        prefs.edit().clear().apply();
    }
}
