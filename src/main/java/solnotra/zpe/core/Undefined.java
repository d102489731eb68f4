/*
 * Marker value printed as "!undefined"; expression equality compares it by reference only.
 */
package solnotra.zpe.core;

class Undefined {

  @Override
  public String toString() {
    return "!undefined";
  }
}
