// Stand-in for Realm: an in-memory store, one per app data folder, with rows kept per class in
// insertion order and replaced by their @PrimaryKey field. Writes made inside a transaction take
// effect when it is committed.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static final Map<String, Realm> stores = new HashMap<>();

    private final Map<Class<?>, LinkedHashMap<Object, RealmObject>> tables = new HashMap<>();
    private final List<RealmObject> pending = new ArrayList<>();

    public static synchronized Realm getInstance(Context context) {
        String folder = context.getFilesDir().getAbsolutePath();
        if (!stores.containsKey(folder)) {
            stores.put(folder, new Realm());
        }
        return stores.get(folder);
    }

    public void beginTransaction() {
        pending.clear();
    }

    public synchronized void commitTransaction() {
        for (RealmObject object : pending) {
            if (!tables.containsKey(object.getClass())) {
                tables.put(object.getClass(), new LinkedHashMap<Object, RealmObject>());
            }
            tables.get(object.getClass()).put(valueOf(object, primaryKey(object.getClass())), object);
        }
        pending.clear();
    }

    /**
     * Unlike Realm, this neither checks for an open write transaction nor returns a managed copy:
     * it returns the same object and only queues it for the next commit.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        pending.add(object);
        return object;
    }

    /**
     * The store stays in memory for the next getInstance, so there is nothing to release.
     */
    public void close() {
    }

    @SuppressWarnings("unchecked")
    public synchronized <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        List<E> rows = new ArrayList<>();
        if (tables.containsKey(clazz)) {
            rows.addAll((Collection<E>) tables.get(clazz).values());
        }
        return new RealmQuery<>(rows);
    }

    private static String primaryKey(Class<?> clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field.getName();
            }
        }
        throw new IllegalArgumentException(clazz.getName() + " has no @PrimaryKey field");
    }

    static Object valueOf(RealmObject object, String fieldName) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(object.getClass().getName() + " has no field " + fieldName, e);
        }
    }
}
