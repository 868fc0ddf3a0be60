/*
 * Tests MemberStore, which keeps values per owner class and key. The outer level is keyed by the
 * class name and the inner level by the key. The tests cover overwriting, lookups that miss on
 * either level, and the plain or synchronized maps used at both levels.
 */
package com.thoughtworks.xstream.core.util;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class MemberStoreTest {

    @Test
    public void valuesAreKeptPerOwnerClassAndKey() {
        MemberStore store = MemberStore.newInstance();
        // put returns the previous value, so the first put for a class and key gives null.
        assertNull(store.put(String.class, "length", 1));
        store.put(Integer.class, "length", 2);
        assertEquals(1, store.put(String.class, "length", 3));
        assertEquals(3, store.get(String.class, "length"));
        assertEquals(2, store.get(Integer.class, "length"));
        assertNull(store.get(Long.class, "length"));
        assertNull(store.get(String.class, "size"));
        // keySet holds the class names as strings, only for the classes that were stored.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("java.lang.String", "java.lang.Integer")), store.keySet());
    }

    @Test
    public void theSynchronizedStoreWrapsBothLevels() throws Exception {
        MemberStore store = MemberStore.newSynchronizedInstance();
        store.put(String.class, "length", 1);
        // Reads the private types field by reflection. The wrapper class is compared because the
        // synchronizedMap class is not public.
        Field types = MemberStore.class.getDeclaredField("types");
        types.setAccessible(true);
        Map outer = (Map) types.get(store);
        Class<?> synchronizedMap = Collections.synchronizedMap(new HashMap<>()).getClass();
        assertEquals(synchronizedMap, outer.getClass());
        assertEquals(synchronizedMap, outer.get("java.lang.String").getClass());
        // A plain store uses a HashMap at the outer level.
        assertEquals(HashMap.class, ((Map) types.get(MemberStore.newInstance())).getClass());
    }
}
