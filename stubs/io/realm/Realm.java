// Stand-in for Realm Java (io.realm): an in-memory store; the real library's native part cannot
// load on a desktop JVM.
package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Realm {

    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;
    private static Realm defaultInstance;

    // Every stored object, in insertion order; a replaced object keeps its place.
    final List<RealmObject> objects = new ArrayList<>();
    // Per thread, the getDefaultInstance calls not yet closed; at 0 the Realm is closed there.
    private final ThreadLocal<int[]> openCount = ThreadLocal.withInitial(() -> new int[1]);

    public interface Transaction {
        void execute(Realm realm);
    }

    public static synchronized void init(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /**
     * One store is shared by the whole process, whichever thread asks.
     */
    public static synchronized Realm getDefaultInstance() {
        if (defaultInstance == null) {
            defaultInstance = new Realm();
        }
        defaultInstance.openCount.get()[0]++;
        return defaultInstance;
    }

    /**
     * Gives back one getDefaultInstance of this thread; after the last one the Realm is closed on
     * this thread (the stored objects stay). Closing an already closed Realm does nothing.
     */
    public void close() {
        int[] open = openCount.get();
        if (open[0] > 0) {
            open[0]--;
        }
    }

    private void checkOpen() {
        if (openCount.get()[0] == 0) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    public void executeTransaction(Transaction transaction) {
        checkOpen();
        synchronized (objects) {
            transaction.execute(this);
        }
    }

    /**
     * Replaces the stored object of the same class whose @PrimaryKey field is equal, or adds it.
     */
    public void insertOrUpdate(RealmObject object) {
        checkOpen();
        synchronized (objects) {
            Field key = primaryKeyField(object.getClass());
            if (key != null) {
                Object keyValue = RealmQuery.fieldValue(key, object);
                for (int i = 0; i < objects.size(); i++) {
                    RealmObject stored = objects.get(i);
                    if (stored.getClass() == object.getClass()
                            && equal(RealmQuery.fieldValue(key, stored), keyValue)) {
                        objects.set(i, object);
                        return;
                    }
                }
            }
            objects.add(object);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    private static Field primaryKeyField(Class<?> clazz) {
        for (Field field : clazz.getFields()) {
            if (field.isAnnotationPresent(io.realm.annotations.PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
