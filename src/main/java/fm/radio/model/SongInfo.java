package fm.radio.model;

import java.io.Serializable;

/**
 * Serializable song record. The id is fixed at construction; the name, artist and url can be
 * changed afterwards.
 */
public class SongInfo implements Serializable {

    private String id;
    private String name;
    private String artist;
    private String url;

    public SongInfo(String id, String name, String artist, String url) {
        this.id = id;
        this.name = name;
        this.artist = artist;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getArtist() {
        return artist;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
