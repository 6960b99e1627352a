/*
 * A vector that also stores its transformed coordinates and links to the next vertex.
 */
package syrorex.clip;

public class Vertex extends Vector32 {
  public float transformedX;
  public float transformedY;
  public float transformedZ;
  public Vertex next;

  public Vertex() {
  }

  public Vertex(float x, float y, float z) {
    super(x, y, z);
  }

  public Vector32 toVector() {
    return this;
  }
}
