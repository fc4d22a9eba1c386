/*
 * Supplies a Realm migration whose migrate step changes nothing. Equality and hash code depend
 * only on the class, so every instance counts as the same migration.
 */
package com.evralix.shopwellandroid.util;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

public class SWRealmMigration implements RealmMigration {

    @Override
    public void migrate(final DynamicRealm realm, long oldVersion, long newVersion) {

    }

    @Override
    public int hashCode() {
        return SWRealmMigration.class.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        return object != null && object instanceof SWRealmMigration;
    }
}
