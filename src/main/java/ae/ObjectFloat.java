/*
 * Mutable box holding one public float that code can read and overwrite.
 */
package ae;

public class ObjectFloat {
  public float value;
}
