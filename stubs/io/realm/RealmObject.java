// Stand-in for Realm Java (io.realm): the base class of stored model classes, plain here.
package io.realm;

public abstract class RealmObject {
}
