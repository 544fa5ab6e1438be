/*
 * Stand-in for the Realm database library (its AAR needs native code and a bytecode transformer that
 * this build cannot run): the live rows of a query, a snapshot list here.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> rows;

    RealmResults(Realm realm, Class<E> clazz, List<E> rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.rows = rows;
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /** Ascending by the named field; nulls first. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> sort(String fieldName) {
        List<E> sorted = new ArrayList<>(rows);
        sorted.sort(Comparator.comparing(row -> (Comparable) Realm.read(row, fieldName), Comparator.nullsFirst(Comparator.naturalOrder())));
        return new RealmResults<>(realm, clazz, sorted);
    }

    /**
     * The rows leave the tables, but this result keeps listing them, whereas a live Realm result
     * would become empty.
     */
    public boolean deleteAllFromRealm() {
        boolean any = !rows.isEmpty();
        realm.deleteRows(clazz, rows);
        return any;
    }
}
