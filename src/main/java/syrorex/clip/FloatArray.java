/*
 * Fixed-length float storage: count starts at the array length, and getValues returns the array
 * itself.
 */
package syrorex.clip;

public class FloatArray {
  protected int count;
  protected float[] values;

  public FloatArray(int length) {
    this.values = new float[length];
    this.count = length;
  }

  public int getCount() {
    return count;
  }

  public float[] getValues() {
    return values;
  }
}
