/*
 * Holds one station or song as fourteen strings passed to a single constructor, plus a file name
 * that is set later. Online songs and device songs share this shape. Several getters read the same
 * field under different names, and the setters replace the path and the images after construction.
 */
package fm.radio.model;

import java.io.Serializable;

/**
 * A station or song. Gson stores it with the keys "id", "title" and "url", which StationJsonParser
 * reads back. For a downloaded or device song the url is the file path and the image the cover
 * path or MediaStore album id.
 */
public class Song implements Serializable {
    private String id;
    private String albumId;
    private String orderId;
    private String title;
    private String url;
    private String image;
    private String smallImage;
    private String category;
    private String duration;
    private String artist;
    private String views;
    private String downloads;
    private String averageRating;
    private String purchased;
    private String fileName;

    /**
     * Every argument is a String, so arguments given in the wrong order still compile. For
     * example, SongByOfflineActivity.loadSongs passes the MediaStore id as both id and orderId,
     * the album id as both image and smallImage, and "0" for each of the last four.
     */
    public Song(String id, String albumId, String orderId, String title, String url, String image,
                String smallImage, String category, String duration, String artist, String views,
                String downloads, String averageRating, String purchased) {
        this.id = id;
        this.albumId = albumId;
        this.orderId = orderId;
        this.title = title;
        this.url = url;
        this.image = image;
        this.smallImage = smallImage;
        this.category = category;
        this.duration = duration;
        this.artist = artist;
        this.views = views;
        this.downloads = downloads;
        this.averageRating = averageRating;
        this.purchased = purchased;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Same value as getTitle: a song has no separate name field.
     */
    public String getName() {
        return title;
    }

    /**
     * Returns url, which is either a stream address or a local file path, depending on where the
     * song came from.
     */
    public String getPath() {
        return url;
    }

    /**
     * Overwrites url, so afterwards getPath and the stored "url" key both give the new path.
     */
    public void setFilePath(String path) {
        this.url = path;
    }

    public String getImage() {
        return image;
    }

    /**
     * getImage, getImageUrl and getImageId all return the image field. For a device song that
     * field is an album id, not an address.
     */
    public String getImageUrl() {
        return image;
    }

    public String getImageId() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * The art path is the smallImage field, which loadSongs fills with the same album id as image.
     */
    public String getArtPath() {
        return smallImage;
    }

    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }

    public String getCategory() {
        return category;
    }

    /**
     * getCategory and getCategoryName both return category. For device songs that field holds the
     * album name.
     */
    public String getCategoryName() {
        return category;
    }

    public String getDuration() {
        return duration;
    }

    public String getArtist() {
        return artist;
    }

    public String getViews() {
        return views;
    }

    public String getDownloads() {
        return downloads;
    }

    public String getAverageRating() {
        return averageRating;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
