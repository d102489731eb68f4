/*
 * Contract for a named group of ZenithFunction implementations, returned together as an array.
 */
package solnotra.zpe.interfaces;

public interface ZenithLibrary {
    public String name();

    public ZenithFunction[] functions();
}
