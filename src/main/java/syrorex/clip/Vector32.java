/*
 * A plain mutable three-float vector; the no-argument constructor leaves zeros.
 */
package syrorex.clip;

public class Vector32 {
  public float x;
  public float y;
  public float z;

  public Vector32() {
  }

  public Vector32(float x, float y, float z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }
}
