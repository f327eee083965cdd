// Stand-in for Firebase Realtime Database's DataSnapshot: a copy of one location of the in-memory tree.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    /** The children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<DataSnapshot>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    public DataSnapshot child(String path) {
        Object child = value;
        String childKey = key;
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                child = child instanceof Map ? ((Map<?, ?>) child).get(part) : null;
                childKey = part;
            }
        }
        return new DataSnapshot(childKey, child);
    }

    /** The value as String, Long, Double, Boolean or a Map of them; null when nothing is there. */
    public Object getValue() {
        // A node always comes back as a Map here, even when its keys are 0, 1, 2 and so on, where
        // Firebase can return a List for such array-like nodes.
        return copy(value);
    }

    /** The value as the given class: a leaf's type, or an object whose public fields or setters are named as the children. */
    public <T> T getValue(Class<T> type) {
        @SuppressWarnings("unchecked")
        T converted = (T) convert(value, type);
        return converted;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }

    static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            map.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return map;
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null) {
            return null;
        }
        Class<?> boxed = type == long.class ? Long.class : type == int.class ? Integer.class
                : type == double.class ? Double.class : type == boolean.class ? Boolean.class : type;
        if (boxed.isInstance(value)) {
            return copy(value);
        }
        if (value instanceof Number && boxed == Long.class) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number && boxed == Integer.class) {
            // A Long outside the int range is cut down silently by intValue here, where Firebase
            // throws a DatabaseException for a value out of range of int.
            return ((Number) value).intValue();
        }
        if (value instanceof Number && boxed == Double.class) {
            return ((Number) value).doubleValue();
        }
        if (!(value instanceof Map) || boxed.isInterface() || boxed.getName().startsWith("java.")) {
            throw new DatabaseException("Can't convert " + value.getClass().getName() + " to " + type.getName());
        }
        try {
            Object object = boxed.getConstructor().newInstance();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                String name = (String) entry.getKey();
                Method setter = null;
                for (Method method : boxed.getMethods()) {
                    if (method.getParameterTypes().length == 1 && method.getName().equals(
                            "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1))) {
                        setter = method;
                    }
                }
                if (setter != null) {
                    setter.invoke(object, convert(entry.getValue(), setter.getParameterTypes()[0]));
                    continue;
                }
                try {
                    Field field = boxed.getField(name);
                    field.set(object, convert(entry.getValue(), field.getType()));
                } catch (NoSuchFieldException extraProperty) {
                    // Properties without a field or setter are left out.
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Can't convert to " + type.getName(), e);
        }
    }
}
