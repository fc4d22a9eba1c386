// Stand-in for Realm Java (io.realm): the untyped store handed to a migration; nothing is
// migrated in the in-memory store.
package io.realm;

public class DynamicRealm {
}
