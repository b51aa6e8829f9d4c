package fm.radio.model;

/**
 * An album of the server or of the device. An empty one is also posted as the sticky "play state
 * changed" event.
 */
public class Album {
    private String id;
    private String name;
    private String image;
    private String thumb;
    private String artist;

    public Album(String id, String name, String image, String thumb) {
        this(id, name, image, thumb, "");
    }

    public Album(String id, String name, String image, String thumb, String artist) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.thumb = thumb;
        this.artist = artist;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getArtist() {
        return artist;
    }
}
