/*
 * Wraps an ArrayList as the interpreter's list value and passes every List method straight to the
 * items field, so Java code can use it as an ordinary List. Because fromArrayList swaps in the
 * caller's list rather than copying it, the caller and this object then share one store. Equality
 * and hashing depend on items alone. Printing runs each item through
 * HelperFunctions.RemoveExcessDecimalPoints.
 */
package solnotra.zpe.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.StringJoiner;

import solnotra.zpe.HelperFunctions;

/**
 * The interpreter's list value. Every operation works on items, its only store, which callers may
 * also read or replace directly.
 */
public class ZPEList implements List<Object>, Serializable {

    private static final long serialVersionUID = -4412036946113873250L;
    public ArrayList<Object> items = new ArrayList<>();

    public ZPEList() {
    }

    /**
     * Makes the given list the store of this one.
     */
    public void fromArrayList(ArrayList<Object> l) {
        // Nothing is copied, so later changes made through either the passed list or this object
        // are seen by both.
        items = l;
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        return items.contains(o);
    }

    @Override
    public Iterator<Object> iterator() {
        return items.iterator();
    }

    @Override
    public Object[] toArray() {
        return items.toArray();
    }

    @Override
    public <T> T[] toArray(T[] a) {
        return items.toArray(a);
    }

    @Override
    public boolean add(Object o) {
        return items.add(o);
    }

    @Override
    public boolean remove(Object o) {
        return items.remove(o);
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        return items.containsAll(c);
    }

    @Override
    public boolean addAll(Collection<?> c) {
        return items.addAll(c);
    }

    @Override
    public boolean addAll(int index, Collection<?> c) {
        return items.addAll(index, c);
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        return items.removeAll(c);
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        return items.retainAll(c);
    }

    @Override
    public void clear() {
        items.clear();
    }

    @Override
    public Object get(int index) {
        return items.get(index);
    }

    @Override
    public Object set(int index, Object element) {
        return items.set(index, element);
    }

    @Override
    public void add(int index, Object element) {
        items.add(index, element);
    }

    @Override
    public Object remove(int index) {
        return items.remove(index);
    }

    @Override
    public int indexOf(Object o) {
        return items.indexOf(o);
    }

    @Override
    public int lastIndexOf(Object o) {
        return items.lastIndexOf(o);
    }

    @Override
    public ListIterator<Object> listIterator() {
        return items.listIterator();
    }

    @Override
    public ListIterator<Object> listIterator(int index) {
        return items.listIterator(index);
    }

    @Override
    public List<Object> subList(int fromIndex, int toIndex) {
        // The result is a view backed by items: changes through it change this list. After
        // fromArrayList replaces the store, the view still refers to the old one.
        return items.subList(fromIndex, toIndex);
    }

    @Override
    public boolean equals(Object o) {
        // Two lists are equal when their items match in order by each item's equals. Any object
        // that is not a ZPEList is unequal, even a List holding the same items.
        return o instanceof ZPEList && items.equals(((ZPEList) o).items);
    }

    @Override
    public int hashCode() {
        // Agrees with equals because both use only items. An empty list, for example, hashes to 1.
        return items.hashCode();
    }

    /**
     * Prints as [1, 2.5, x], whole numbers without a fraction as the interpreter prints them.
     */
    @Override
    public String toString() {
        StringJoiner out = new StringJoiner(", ", "[", "]");
        for (Object o : items) {
            // Items are converted with String.valueOf and are not quoted. A Double 3.0 gives
            // "3.0", which becomes "3", and a string "4.00" becomes "4". So 3.0, 2.5 and x print
            // as [3, 2.5, x], and a null item prints as null.
            out.add(HelperFunctions.RemoveExcessDecimalPoints(String.valueOf(o)));
        }
        return out.toString();
    }
}
