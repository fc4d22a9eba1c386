// Stand-in for Realm Java (io.realm): the schema migration callback, kept by the configuration.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
