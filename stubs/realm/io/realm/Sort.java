// Stand-in for Realm: the order findAllSorted returns rows in.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
