package ecommerce.plobalapps.shopify.api.store;

import java.util.HashMap;
import java.util.Map;

/**
 * What the catalogue requests learnt in this session: each collection's id, handle and title, so a
 * collection known by one of them is looked up once.
 */
public class SessionStore {

    private static SessionStore instance;

    private final Map<String, String[]> collections = new HashMap<>();

    public static synchronized SessionStore getInstance() {
        if (instance == null) {
            instance = new SessionStore();
        }
        return instance;
    }

    /** Keeps a collection under its id and under its handle. */
    public synchronized void putCollection(String id, String handle, String title) {
        String[] entry = {id, handle, title};
        collections.put("id:" + id, entry);
        collections.put("handle:" + handle, entry);
    }

    /** Forgets what was learnt. */
    public synchronized void clear() {
        collections.clear();
    }

    /** {id, handle, title} of a collection known by id or handle, or null. */
    public synchronized String[] getCollection(String id, String handle) {
        String[] entry = id == null ? null : collections.get("id:" + id);
        return entry != null || handle == null ? entry : collections.get("handle:" + handle);
    }
}
