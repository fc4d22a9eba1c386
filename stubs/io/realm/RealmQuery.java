// Stand-in for Realm Java (io.realm): a query over the in-memory store, filtering by reflection
// on public fields.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final Map<String, String> conditions = new LinkedHashMap<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        conditions.put(fieldName, value);
        return this;
    }

    /**
     * The results are a snapshot copied at this call, unlike Realm's live results, which follow
     * later changes to the store.
     */
    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        synchronized (realm.objects) {
            for (RealmObject object : realm.objects) {
                if (clazz.isInstance(object) && matches(object)) {
                    found.add(clazz.cast(object));
                }
            }
        }
        return new RealmResults<>(realm, found);
    }

    private boolean matches(RealmObject object) {
        for (Map.Entry<String, String> condition : conditions.entrySet()) {
            Object value;
            try {
                value = fieldValue(clazz.getField(condition.getKey()), object);
            } catch (NoSuchFieldException e) {
                // An unknown field fails only here, and only once an object of the class is
                // checked, while Realm rejects it in equalTo.
                throw new IllegalArgumentException("No field " + condition.getKey() + " in " + clazz.getName());
            }
            if (value == null ? condition.getValue() != null : !value.equals(condition.getValue())) {
                return false;
            }
        }
        return true;
    }

    static Object fieldValue(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
