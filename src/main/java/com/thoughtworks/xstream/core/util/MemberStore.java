/*
 * A two-level map that goes from a class name, then a string key, to any value. In the
 * synchronized variant the outer map and every inner map are wrapped. Because put is also
 * synchronized, two callers cannot each create a separate inner map for the same class. A null
 * owner is stored under the null name.
 */
package com.thoughtworks.xstream.core.util;

import java.util.Collections;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MemberStore {
    private final boolean synced;
    private final Map types;

    private MemberStore(boolean synced) {
        this.synced = synced;
        this.types = synced ? Collections.synchronizedMap(new HashMap()) : new HashMap();
    }

    public static MemberStore newInstance() {
        return new MemberStore(false);
    }

    public static MemberStore newSynchronizedInstance() {
        return new MemberStore(true);
    }

    public Object get(Class<?> owner, String key) {
        Map map = (Map) this.types.get(owner == null ? null : owner.getName());
        if (map != null) {
            return map.get(key);
        }
        return null;
    }

    /**
     * Returns the outer keys, which are class names, not the string keys.
     */
    public Set keySet() {
        return this.types.keySet();
    }

    public synchronized Object put(Class<?> owner, String key, Object value) {
        String name = owner == null ? null : owner.getName();
        Map map = (Map) this.types.get(name);
        if (map == null) {
            map = new HashMap();
            if (this.synced) {
                map = Collections.synchronizedMap(map);
            }
            this.types.put(name, map);
        }
        return map.put(key, value);
    }
}
