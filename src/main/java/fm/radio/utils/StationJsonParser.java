/*
 * Turns a JSON array of station objects into Song entries, and gives shared access to the default
 * EventBus.
 */
package fm.radio.utils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fm.radio.model.Song;

public class StationJsonParser {
    public static ArrayList parseStations(String jsonlink) {
        JSONArray android = new JSONArray();

        ArrayList<Song> Stations = new ArrayList<Song>();

        try {

            android = new JSONArray(jsonlink);
            for (int i = 0; i < android.length(); i++) {
                JSONObject object = (JSONObject) android.get(i);
                // Each object needs id, title and url. The array index becomes the second field,
                // and both image fields are drawable names built from the title, so "Radio One"
                // gives @drawable/radio_one. The other fields are fixed strings.
                Stations.add(new Song(object.getString("id"), "" + i,
                        object.getString("title"),
                        object.getString("title"),
                        object.getString("url"),
                        "@drawable/" + object.getString("title").toLowerCase().replaceAll(" ", "_"),
                        "@drawable/" + object.getString("title").toLowerCase().replaceAll(" ", "_"),
                        object.getString("title"),
                        "100000",
                        object.getString("title"),
                        "5",
                        "5",
                        "0",
                        "0"));
            }

        } catch (JSONException e) {
            // A parse error ends the loop, so the stations read before it are still returned.
            e.printStackTrace();
        }

        return Stations;
    }

    private static EventBus eventBus;

    public static EventBus getEventBus() {
        if (eventBus == null) {
            // Caches EventBus.getDefault() on the first call.
            eventBus = EventBus.getDefault();
        }

        return eventBus;
    }

}
