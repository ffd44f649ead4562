/*
 * Wraps a node of the in-memory tree and converts it to Java types through reflection.
 */
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in (see FirebaseDatabase): a copy of the data at a path when it was read. Whole numbers
 * come back as Long, others as Double, and nodes as maps in key order; getValue(Class) fills a
 * bean through setters named after the keys (setJob_title takes key job_title).
 */
public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public DataSnapshot child(String path) {
        Object node = value;
        for (String key : path.replaceAll("^/+|/+$", "").split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return new DataSnapshot(ref.child(path), node);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public boolean hasChildren() {
        return getChildrenCount() > 0;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    /**
     * Children come in plain string key order, so key "10" precedes "9"; the real database orders
     * keys that parse as integers numerically, before other keys.
     */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot(ref.child((String) entry.getKey()), entry.getValue()));
            }
        }
        return children;
    }

    public Object getValue() {
        return value;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) convert(value, valueType);
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null) return null;
        // Any value becomes a String here, so a Long reads as "42", whereas the library throws a
        // DatabaseException when a non-string is read as String.
        if (type == String.class) return String.valueOf(value);
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) return number.intValue();
            if (type == long.class || type == Long.class) return number.longValue();
            if (type == double.class || type == Double.class) return number.doubleValue();
            if (type == float.class || type == Float.class) return number.floatValue();
        }
        if (type.isInstance(value) || type == boolean.class) return value;
        if (!(value instanceof Map)) {
            throw new DatabaseException("Can't convert " + value + " to " + type.getName());
        }
        try {
            Object bean = type.getDeclaredConstructor().newInstance();
            for (Method method : type.getMethods()) {
                String name = method.getName();
                if (name.length() > 3 && name.startsWith("set") && method.getParameterTypes().length == 1) {
                    String key = Character.toLowerCase(name.charAt(3)) + name.substring(4);
                    Object field = ((Map<?, ?>) value).get(key);
                    if (field != null) method.invoke(bean, convert(field, method.getParameterTypes()[0]));
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Can't convert to " + type.getName() + ": " + e);
        }
    }

    /** The tree's form of a value given to setValue; null removes. */
    static Object toTreeValue(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            boolean whole = !(value instanceof Double || value instanceof Float) || number == Math.rint(number);
            return whole && !Double.isInfinite(number) ? (Object) ((Number) value).longValue() : (Object) number;
        }
        Map<String, Object> node = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = toTreeValue(entry.getValue());
                if (child != null) node.put(String.valueOf(entry.getKey()), child);
            }
        } else {
            try {
                for (Method method : value.getClass().getMethods()) {
                    String name = method.getName();
                    // Only get-prefixed getters are read; the library also serializes is-prefixed
                    // boolean getters and public fields.
                    if (name.startsWith("get") && name.length() > 3 && method.getParameterTypes().length == 0
                            && !name.equals("getClass")) {
                        Object child = toTreeValue(method.invoke(value));
                        if (child != null) node.put(Character.toLowerCase(name.charAt(3)) + name.substring(4), child);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Can't store " + value.getClass().getName() + ": " + e);
            }
        }
        return node.isEmpty() ? null : node;
    }

    static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> copy = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            copy.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }
}
