package fm.radio.model;

/**
 * The app's player record that InitTask fills: its name, its company and eight further values.
 */
public class RadioPlayer {
    private String[] values;

    public RadioPlayer(String name, String v2, String v3, String v4, String company, String v6,
                       String v7, String v8, String v9, String v10) {
        this.values = new String[]{name, v2, v3, v4, company, v6, v7, v8, v9, v10};
    }
}
