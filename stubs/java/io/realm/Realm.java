/*
 * Stand-in for the Realm database library (its AAR needs native code and a bytecode transformer that
 * this build cannot run): an in-memory database per configuration name,
 * kept for the life of the process. Stored rows are copies; copyFromRealm hands out copies again.
 * Writes need a transaction, and one transaction runs at a time (as in Realm).
 */
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {
    private static final Map<String, Map<Class<?>, List<Object>>> DATABASES = new HashMap<>();
    private static final Map<String, ReentrantLock> WRITE_LOCKS = new HashMap<>();

    private final Map<Class<?>, List<Object>> tables;
    private final ReentrantLock writeLock;
    private boolean closed;

    private Realm(RealmConfiguration configuration) {
        synchronized (DATABASES) {
            tables = DATABASES.computeIfAbsent(configuration.getRealmFileName(), k -> new HashMap<>());
            writeLock = WRITE_LOCKS.computeIfAbsent(configuration.getRealmFileName(), k -> new ReentrantLock());
        }
    }

    /**
     * Each call builds a new instance over the shared tables, and no thread is checked; Realm
     * caches one counted instance per thread and throws on use from another thread.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm(configuration);
    }

    public <E> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    /**
     * The lock is reentrant, so a nested beginTransaction succeeds here and needs a second commit,
     * whereas Realm throws on nesting.
     */
    public void beginTransaction() {
        checkOpen();
        writeLock.lock();
    }

    public void commitTransaction() {
        checkInTransaction();
        writeLock.unlock();
    }

    public void close() {
        while (writeLock.isHeldByCurrentThread()) {
            writeLock.unlock();
        }
        closed = true;
    }

    public void delete(Class<?> clazz) {
        checkInTransaction();
        synchronized (tables) {
            tables.remove(clazz);
        }
    }

    /**
     * The copy goes into the shared table at once, so other instances see it before commit and
     * nothing rolls back; the returned copy is the stored row, so later edits change the data
     * without a transaction, while Realm returns a managed object that throws when edited outside
     * one.
     */
    public <E> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        Field key = primaryKey(object.getClass());
        E copy = copy(object);
        synchronized (tables) {
            List<Object> table = tables.computeIfAbsent(object.getClass(), k -> new ArrayList<>());
            Object keyValue = read(copy, key.getName());
            table.removeIf(row -> Objects.equals(read(row, key.getName()), keyValue));
            table.add(copy);
        }
        return copy;
    }

    public <E> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            stored.add(copyToRealmOrUpdate(object));
        }
        return stored;
    }

    public <E> E copyFromRealm(E object) {
        checkOpen();
        return copy(object);
    }

    public <E> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(copyFromRealm(object));
        }
        return copies;
    }

    @SuppressWarnings("unchecked")
    <E> List<E> rows(Class<E> clazz) {
        synchronized (tables) {
            return new ArrayList<>((List<E>) tables.getOrDefault(clazz, new ArrayList<>()));
        }
    }

    void deleteRows(Class<?> clazz, List<?> rows) {
        checkInTransaction();
        synchronized (tables) {
            List<Object> table = tables.get(clazz);
            if (table != null) {
                table.removeIf(row -> rows.stream().anyMatch(r -> r == row));
            }
        }
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed.");
        }
    }

    private void checkInTransaction() {
        checkOpen();
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + clazz);
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static Object read(Object row, String fieldName) {
        for (Field field : fields(row.getClass())) {
            if (field.getName().equals(fieldName)) {
                try {
                    return field.get(row);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + fieldName + "'");
    }

    /** Copies every field; lists are copied element by element, model objects deeply. */
    @SuppressWarnings("unchecked")
    private static <E> E copy(E object) {
        try {
            java.lang.reflect.Constructor<?> constructor = object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            E copy = (E) constructor.newInstance();
            for (Field field : fields(object.getClass())) {
                Object value = field.get(object);
                if (value instanceof RealmList) {
                    RealmList<Object> list = new RealmList<>();
                    for (Object element : (RealmList<Object>) value) {
                        list.add(element instanceof RealmObject ? copy(element) : element);
                    }
                    value = list;
                } else if (value instanceof RealmObject) {
                    value = copy(value);
                }
                field.set(copy, value);
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
