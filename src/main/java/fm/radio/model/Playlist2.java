package fm.radio.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A user's playlist, online or offline, with its songs. An empty one ("", "", null) is also
 * posted as the sticky "queue changed" event.
 */
public class Playlist2 implements Serializable {
    private String id;
    private String name;
    private ArrayList<Song> songs;

    public Playlist2(String id, String name, ArrayList<Song> songs) {
        this.id = id;
        this.name = name;
        this.songs = songs == null ? new ArrayList<Song>() : songs;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }

    /** The images of the four newest songs, newest first, padded with "0" to four entries. */
    public ArrayList<String> getCovers() {
        ArrayList<String> covers = new ArrayList<>();
        for (int i = songs.size() - 1; i >= 0 && covers.size() < 4; i--) {
            covers.add(songs.get(i).getImage());
        }
        while (covers.size() < 4) {
            covers.add("0");
        }
        return covers;
    }
}
