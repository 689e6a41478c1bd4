/*
 * Static helpers that build lists, or any collection with a no-argument constructor, from varargs.
 */
package com.dorrono.libs.magicbaselib.utils.storage;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CollectionUtils {

    private CollectionUtils() {}

    @SafeVarargs
    public static <T> ArrayList<T> newArrayList(T... items) {
        ArrayList<T> result = new ArrayList<>();
        Collections.addAll(result, items);
        return result;
    }

    /**
     * Unlike newArrayList, the result is a fixed-size view over the varargs array, so add and
     * remove throw.
     */
    @SafeVarargs
    public static <T> List<T> asList(T... items) {
        return Arrays.asList(items);
    }

    @SafeVarargs
    public static <T, Z extends Collection<T>> Z newCollection(Class<Z> clazz, T... items) {
        Z result = null;
        try {
            // getConstructor finds only a public no-argument constructor. A missing constructor, a
            // failed instantiation or a collection that rejects addAll each end as
            // IllegalArgumentException after the stack trace is printed.
            Constructor<Z> zConstructor = clazz.getConstructor();
            result = zConstructor.newInstance();
            Collections.addAll(result, items);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException("Cannot create collection of " + clazz.getName(), e);
        }
        return result;
    }

}
