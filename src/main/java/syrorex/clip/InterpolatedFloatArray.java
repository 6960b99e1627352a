package syrorex.clip;

public class InterpolatedFloatArray extends Curve {

  public InterpolatedFloatArray(int count) {
    super(count);
  }

  /**
   * Interpolates linearly between the keyframes around the current parameter.
   */
  public float[] getValues() {
    Keyframe next = head, previous = head;
    for (; next != null && next.time < parameter;
         previous = next, next = next.next) {
      // Traverse the keyframes to find the first one
      // whose time is not below the parameter.
    }

    // next equals previous only when the first keyframe is already at or past the parameter.
    if (next != null && next != previous) {
      // There are two keyframes to be interpolated
      // between.
      // The value of 'parameter' falls between
      // previous.time and next.time, inclusive.
      float alpha = (parameter - previous.time) / (next.time - previous.time);
      for (int i = 0; i < count; i++) {
        values[i] = (next.values[i] - previous.values[i]) *
                    alpha + previous.values[i];
      }
    } else if (previous != null) {
      // 'parameter' is past the last keyframe or not after the first one. With no keyframes
      // the values stay as they are.
      for (int i = 0; i < count; i++) {
        // Holds the boundary keyframe's values unchanged.
        values[i] = previous.values[i];
      }
    }
    return values;
  }
}
