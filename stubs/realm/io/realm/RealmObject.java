// Stand-in for Realm: the base class of the objects a Realm stores.
package io.realm;

public abstract class RealmObject {
}
