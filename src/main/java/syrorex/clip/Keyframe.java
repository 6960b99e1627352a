/*
 * A keyframe's time and values, linked onward through next.
 */
package syrorex.clip;

public class Keyframe {
  float[] values;
  float time;
  Keyframe next;

  public Keyframe(int count) {
    values = new float[count];
  }
}
