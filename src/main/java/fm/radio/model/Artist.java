/*
 * Holds an artist's id, name and image address, all set once by the constructor. Being
 * Serializable, an Artist can be put into an Intent extra.
 */
package fm.radio.model;

import java.io.Serializable;

/**
 * An artist of the server or of the device.
 */
public class Artist implements Serializable {
    private String id;
    private String name;
    private String imageUrl;
    private String thumb;

    public Artist(String id, String name, String imageUrl, String thumb) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
        this.thumb = thumb;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
