package solnotra.zpe.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import solnotra.zpe.HelperFunctions;

/**
 * Used to store an associative array (map), optionally keeping the insertion order of its keys
 * 
 */
public class ZPEAssociativeArray implements Iterable<Object>, Serializable, Map {
    private static final long serialVersionUID = 332479554659616391L;
    private HashMap<Object, Object> values = new HashMap<>();
    private ArrayList<Object> keys = new ArrayList<>();
    /**
     * The keys list is appended to only while this is true. When false, order comes from the
     * HashMap and is unspecified.
     */
    boolean ordered = false;

    @Override
    public Set<Object> keySet() {
        return this.values.keySet();
    }

    @Override
    public Set<Entry<Object, Object>> entrySet() {
        return this.values.entrySet();
    }

    /**
     * Copies x's keys in x's insertion order when x is ordered, otherwise in x's map order.
     */
    public void putAll(ZPEAssociativeArray x) {
        if (x.ordered) {
            for (Object key : x.keys) {
                this.put(key, x.values.get(key));
            }
        } else {
            this.putAll(x.values);
        }
    }

    @Override
    public boolean containsKey(Object key) {
        return this.values.containsKey(key);
    }

    @Override
    public int size() {
        return this.values.size();
    }

    @Override
    public Object get(Object key) {
        return this.values.get(key);
    }

    /**
     * Create an associative array from a map
     * 
     * @param map The map used as input
     */
    public void fromMap(HashMap<Object, Object> map) {
        // Replaces the contents with a copy of the map, its keys in the map's order.
        this.clear();
        this.putAll(map);
    }

    @Override
    public String toString() {
        // Every key and value is quoted, a whole number without its ".0", and the separator is left
        // off the item at count - 1. So key a with value 1 prints ["a"=>"1"], and an empty array
        // prints "[]".
        String out = "[";
        int i = 0;
        int count = this.values.keySet().size();
        if (ordered) {
            for (Object x : this.keys) {
                if (i == count - 1) {
                    out += entry(x, this.values.get(x));
                } else {
                    out += entry(x, this.values.get(x)) + ", ";
                }
                i++;
            }
        } else {
            for (Entry<Object, Object> e : this.values.entrySet()) {
                if (i == count - 1) {
                    out += entry(e.getKey(), e.getValue());
                } else {
                    out += entry(e.getKey(), e.getValue()) + ", ";
                }
                i++;
            }
        }
        return out + "]";
    }

    /**
     * One quoted key and value as toString writes them, a whole number without its ".0".
     */
    private static String entry(Object key, Object value) {
        return "\"" + HelperFunctions.RemoveExcessDecimalPoints("" + key) + "\"=>\""
                + HelperFunctions.RemoveExcessDecimalPoints("" + value) + "\"";
    }

    @Override
    public Iterator<Object> iterator() {
        return ordered ? this.keys.iterator() : this.values.keySet().iterator();
    }

    @Override
    public boolean isEmpty() {
        return this.values.isEmpty();
    }

    @Override
    public boolean containsValue(Object value) {
        return this.values.containsValue(value);
    }

    @Override
    public Object put(Object key, Object value) {
        if (ordered && !this.values.containsKey(key)) {
            this.keys.add(key);
        }
        return this.values.put(key, value);
    }

    @Override
    public Object remove(Object key) {
        this.keys.remove(key);
        return this.values.remove(key);
    }

    @Override
    public void putAll(Map m) {
        for (Object key : m.keySet()) {
            this.put(key, m.get(key));
        }
    }

    @Override
    public void clear() {
        this.keys.clear();
        this.values.clear();
    }

    @Override
    public Collection values() {
        return this.values.values();
    }
}
