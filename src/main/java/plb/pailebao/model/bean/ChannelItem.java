/*
 * Turns the JSON array of channels into ChannelItem objects, one per element and in the array's
 * order; a null array gives an empty list.
 */
package plb.pailebao.model.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A channel tab of the home page, read from the `list` of videotype/qindex.
 */
public class ChannelItem {

    private String ids;
    private String name;

    public static List<ChannelItem> parse(JSONArray array) throws JSONException {
        List<ChannelItem> items = new ArrayList<>();
        if (array == null) {
            return items;
        }
        for (int i = 0; i < array.length(); i++) {
            // Throws JSONException if an element is not an object. optString gives an empty string
            // for a missing key, so ids and name are never null.
            JSONObject object = array.getJSONObject(i);
            ChannelItem item = new ChannelItem();
            item.ids = object.optString("ids");
            item.name = object.optString("videotype_name");
            items.add(item);
        }
        return items;
    }

    public String getIds() {
        return ids;
    }

    public String getName() {
        return name;
    }
}
