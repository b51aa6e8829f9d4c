package fm.radio.model;

import java.io.Serializable;

/**
 * Serializable user record. The id is fixed at construction; the name, email and phone can be
 * changed afterwards.
 */
public class UserProfile implements Serializable {

    private String id;
    private String name;
    private String artist;
    private String url;

    public UserProfile(String id, String name, String artist, String url) {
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

    public void setEmail(String artist) {
        this.artist = artist;
    }

    public String getEmail() {
        return artist;
    }

    public void setPhone(String url) {
        this.url = url;
    }

    public String getPhone() {
        return url;
    }
}
