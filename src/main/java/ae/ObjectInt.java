/*
 * Mutable box holding one public int that code can read and overwrite.
 */
package ae;

public class ObjectInt {
  public int value;
}
