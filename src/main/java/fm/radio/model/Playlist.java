/*
 * Holds one playlist's id, title, subtitle, image URL, type and song list, all set by the
 * constructor. Only the song list can be replaced later, through setSongs. getSongs returns the
 * stored list itself rather than a copy, so a caller that changes it changes this playlist's
 * songs.
 */
package fm.radio.model;

import java.util.ArrayList;

public class Playlist {
    private String id;
    private String title;
    private String subtitle;
    private String imageUrl;
    private String type;
    private ArrayList<Song> songs;

    public Playlist(String id,String title,String subtitle,String imageUrl,String type,ArrayList<Song> songs) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
        this.type = type;
        this.songs = songs;
    }

    public String getId() {
        return this.id;
    }

    public void setSongs(ArrayList<Song> songs) {
        this.songs = songs;
    }

    public String getTitle() {
        return this.title;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getType() {
        return this.type;
    }

    public ArrayList<Song> getSongs() {
        return this.songs;
    }
}
