/* Replacement for the Colyseus Java client's map of schema items (the client is not served here). */
package io.colyseus.serializer.schema;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MapSchema<T> {

    public interface Callback<T> {
        void call(T item, String key);
    }

    private static final Gson GSON = new Gson();

    /** The items by key, in the order the server added them. */
    public LinkedHashMap<String, T> items = new LinkedHashMap<>();
    public transient Callback<T> onAdd, onRemove, onChange;

    /** Reports every item as added. */
    public void triggerAll() {
        if (onAdd == null) return;
        for (Map.Entry<String, T> entry : new ArrayList<>(items.entrySet())) {
            onAdd.call(entry.getValue(), entry.getKey());
        }
    }

    /** Takes the items of a freshly received map: removed ones first, then added and changed. */
    public void update(MapSchema<T> fresh) {
        for (String key : new ArrayList<>(items.keySet())) {
            if (!fresh.items.containsKey(key)) {
                T item = items.remove(key);
                if (onRemove != null) onRemove.call(item, key);
            }
        }
        for (Map.Entry<String, T> entry : fresh.items.entrySet()) {
            T item = items.put(entry.getKey(), entry.getValue());
            Callback<T> callback = item == null ? onAdd
                    : GSON.toJson(item).equals(GSON.toJson(entry.getValue())) ? null : onChange;
            if (callback != null) callback.call(entry.getValue(), entry.getKey());
        }
    }
}
