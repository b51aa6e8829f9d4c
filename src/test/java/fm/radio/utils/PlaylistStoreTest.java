package fm.radio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import fm.radio.model.Playlist2;
import fm.radio.model.Song;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private Song song(String id, String title) {
        return new Song(id, id, id, title, "http://h/" + id, "", "", "", "", "", "", "", "", "");
    }

    @Test
    public void aPlayedSongComesBackFirstFromANewStore() {
        new PlaylistStore(context).addRecentSong(song("1", "One"), true);
        new PlaylistStore(context).addRecentSong(song("2", "Two"), true);
        new PlaylistStore(context).addRecentSong(song("1", "One"), true);

        ArrayList<Song> recent = new PlaylistStore(context).getRecentSongs(true, "15");
        assertEquals(2, recent.size());
        assertEquals("One", recent.get(0).getTitle());
        assertEquals("Two", recent.get(1).getTitle());
    }

    @Test
    public void aPlaylistIsCreatedGivenASongAndRemoved() {
        PlaylistStore store = new PlaylistStore(context);
        Playlist2 playlist = store.addPlaylist("Mine", false).get(0);
        store.addSongToPlaylist(song("7", "Seven"), playlist.getId(), false);

        ArrayList<Song> songs = new PlaylistStore(context).getPlaylistSongs(playlist.getId(), false);
        assertEquals(1, songs.size());
        assertEquals("Seven", songs.get(0).getTitle());

        store.removePlaylist(playlist.getId(), false);
        assertTrue(store.getPlaylists(false).isEmpty());
    }
}
