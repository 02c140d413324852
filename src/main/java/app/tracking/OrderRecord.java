package app.tracking;

import org.json.JSONObject;

/**
 * One entry of the server's completed or refunded order list, as the server sent it (empty when the entry was
 * not an object).
 */
public class OrderRecord {
    private final JSONObject data;

    public OrderRecord(JSONObject data) {
        this.data = data == null ? new JSONObject() : data;
    }

    public JSONObject getData() {
        return data;
    }
}
