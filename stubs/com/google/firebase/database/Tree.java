// Part of the in-memory Realtime Database replacement: reading, writing and copying the tree of maps and values.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.TreeMap;

final class Tree {

    private Tree() {
    }

    static String[] keys(String path) {
        return path.replaceAll("^/+|/+$", "").split("/+");
    }

    static String lastKey(String path) {
        String[] keys = keys(path);
        return keys[keys.length - 1].isEmpty() ? null : keys[keys.length - 1];
    }

    static Object get(Object node, String path) {
        for (String key : keys(path)) {
            if (key.isEmpty()) continue;
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** Puts a value (null removes it) at a path, leaving no empty map behind. */
    static void set(Map<String, Object> node, String[] keys, int index, Object value) {
        String key = keys[index];
        if (index == keys.length - 1) {
            if (value == null) node.remove(key); else node.put(key, value);
            return;
        }
        Object child = node.get(key);
        if (!(child instanceof Map)) {
            if (value == null) return;
            child = new TreeMap<String, Object>();
            node.put(key, child);
        }
        set((Map<String, Object>) child, keys, index + 1, value);
        if (((Map<?, ?>) child).isEmpty()) node.remove(key);
    }

    /** Turns what the app writes into tree values: maps, and objects through their getters. */
    static Object from(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) return ((Number) value).doubleValue();
        if (value instanceof Number) return ((Number) value).longValue();
        Map<String, Object> map = new TreeMap<>();
        try {
            if (value instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    putChild(map, entry.getKey().toString(), from(entry.getValue()));
                }
            } else {
                // Only getters whose names start with "get" are read. Unlike Firebase's setValue,
                // this ignores public fields and "is" boolean getters. A List has no such getter,
                // so it ends up as null rather than as children keyed by index.
                for (Method method : value.getClass().getMethods()) {
                    String name = method.getName();
                    if (name.startsWith("get") && name.length() > 3 && method.getParameterCount() == 0
                            && method.getDeclaringClass() != Object.class) {
                        putChild(map, Character.toLowerCase(name.charAt(3)) + name.substring(4), from(method.invoke(value)));
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        return map.isEmpty() ? null : map;
    }

    private static void putChild(Map<String, Object> map, String key, Object value) {
        if (value != null) map.put(key, value);
    }

    /** Reads a value as the asked type: plain values as they are, objects through a no-argument constructor. */
    static <T> T to(Object value, Class<T> type) {
        if (value == null || type.isInstance(value)) return (T) value;
        try {
            T object = type.getDeclaredConstructor().newInstance();
            // Fields are set directly from the raw tree values, private ones included, with no
            // number conversion. Firebase's getValue instead goes through setters and public
            // fields, and it narrows a stored long to fit an int field.
            for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    Object fieldValue = ((Map<?, ?>) value).get(field.getName());
                    if (Modifier.isStatic(field.getModifiers()) || fieldValue == null) continue;
                    field.setAccessible(true);
                    field.set(object, fieldValue);
                }
            }
            return object;
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("Can't read " + value + " as " + type.getName(), e);
        }
    }

    static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> map = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            map.put(entry.getKey().toString(), copy(entry.getValue()));
        }
        return map;
    }
}
