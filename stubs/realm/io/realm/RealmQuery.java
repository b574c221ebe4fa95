// Stand-in for Realm: a query over the rows of one class, filtered and sorted by field values.
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final List<E> rows;

    RealmQuery(List<E> rows) {
        this.rows = new ArrayList<>(rows);
    }

    public RealmQuery<E> greaterThan(String field, Date value) {
        for (Iterator<E> it = rows.iterator(); it.hasNext(); ) {
            Date rowValue = (Date) Realm.valueOf(it.next(), field);
            if (rowValue == null || !rowValue.after(value)) {
                it.remove();
            }
        }
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(rows);
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAllSorted(final String field, final Sort sort) {
        List<E> sorted = new ArrayList<>(rows);
        Collections.sort(sorted, new Comparator<E>() {
            @Override
            public int compare(E a, E b) {
                // A null field value throws NullPointerException here, whereas Realm sorts such
                // rows without failing.
                int order = ((Comparable<Object>) Realm.valueOf(a, field)).compareTo(Realm.valueOf(b, field));
                return sort == Sort.ASCENDING ? order : -order;
            }
        });
        return new RealmResults<>(sorted);
    }
}
