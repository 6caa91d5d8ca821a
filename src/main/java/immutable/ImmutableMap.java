/*
 * Wraps a map from typed keys to values. A Builder collects new entries in an identity map, and
 * build fills in every base entry whose key was not overridden, producing a new instance. Key does
 * not override equals, so keys compare by identity: two Keys with the same name are distinct
 * entries. equals compares sizes, then each key's presence and value in the other map.
 */
package immutable;

import com.google.android.gms.common.internal.Objects;

import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Key value pairs using a typed key. A changed copy is made only through {@code toBuilder()},
 * which copies everything from the source map into a builder class.
 */
public final class ImmutableMap {

    /**
     * Shared empty instance, also used as the starting base for builder().
     */
    public static final ImmutableMap EMPTY = new ImmutableMap(Collections.emptyMap());

    public final Map<Key<?>, Object> map;

    public ImmutableMap(Map<Key<?>, Object> map) {
        // The given map is stored by reference with no copy.
        this.map = map;
    }

    public static Builder builder() {
        return new Builder(EMPTY);
    }

    public Builder toBuilder() {
        return new Builder(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o != null && getClass() == o.getClass()) {
            ImmutableMap that = (ImmutableMap) o;

            if (map.size() != that.map.size()) {
                return false;
            }

            for (Map.Entry<Key<?>, Object> entry : map.entrySet()) {
                // This presence check is needed because get returns null both for a missing key
                // and for a key mapped to null.
                if (!that.map.containsKey(entry.getKey())) {
                    return false;
                }

                if (!Objects.equal(entry.getValue(), that.map.get(entry.getKey()))) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        int ret = 0;
        for (Map.Entry<Key<?>, Object> entry : map.entrySet()) {
            // Each entry hashes to 31 * (31 + keyHash) + valueHash, and entries are summed, so the
            // result does not depend on iteration order.
            ret += Arrays.hashCode(new Object[]{entry.getKey(), entry.getValue()});
        }

        return ret;
    }

    @Override
    public String toString() {
        return map.toString();
    }

    /**
     * Builder class used to build a new map out of a source map.
     */
    public static final class Builder {

        public ImmutableMap base;
        /**
         * Holds only the keys put since the last build; null means nothing has been put.
         */
        public Map<Key<?>, Object> entries;

        private Builder(ImmutableMap base) {
            this.base = base;
        }

        public ImmutableMap build() {
            // With no puts, base is returned unchanged, so toBuilder().build() gives back the same
            // instance.
            if (entries != null) {
                for (Map.Entry<Key<?>, Object> entry : base.map.entrySet()) {
                    // Values put on the builder take precedence over base values for the same key.
                    if (!entries.containsKey(entry.getKey())) {
                        entries.put(entry.getKey(), entry.getValue());
                    }
                }
                base = new ImmutableMap(entries);
                // The built map wraps this very object, so clearing the reference makes the next
                // put start a new map instead of changing the built instance.
                entries = null;
            }

            return base;
        }

        public <T> Builder put(ImmutableMap.Key<T> key, T value) {
            if (entries == null) {
                // Starts with an expected size of one, since builders often change a single key.
                entries = new IdentityHashMap<>(1);
            }
            entries.put(key, value);

            return this;
        }
    }

    /**
     * Typed key used to access a value in the map.
     */
    public static final class Key<T> {

        /**
         * Used only by toString; lookups depend on the key object's identity, not its name.
         */
        public final String name;

        public Key(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
