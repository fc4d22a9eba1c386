// Stand-in for Realm Java (io.realm): the objects a query found, as a list.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    private final Realm realm;

    RealmResults(Realm realm, List<E> found) {
        super(found);
        this.realm = realm;
    }

    public E first() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("No results");
        }
        return get(0);
    }

    /**
     * Removes these objects from the store and empties the results.
     */
    public boolean deleteAllFromRealm() {
        if (isEmpty()) {
            return false;
        }
        synchronized (realm.objects) {
            for (E object : this) {
                for (int i = realm.objects.size() - 1; i >= 0; i--) {
                    if (realm.objects.get(i) == object) {
                        realm.objects.remove(i);
                    }
                }
            }
        }
        clear();
        return true;
    }
}
