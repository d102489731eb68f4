/*
 * Declares an empty public class with no fields or methods.
 */
package solnotra.zpe.core;

public class ZPECompiler {

}
