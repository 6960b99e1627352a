/*
 * Holds an affine transform as a 3x3 linear part in rows m0*, m1* and m2*, plus a translation row
 * m3*. A point is applied as a row vector times the 3x3, with the translation then added. Fields
 * start as the identity. multiply composes two transforms, transform writes a vertex's transformed
 * coordinates, and add, subtract and scale work element by element.
 */
package syrorex.clip;

public class Matrix3x4 {
  public float m00 = 1, m01, m02;
  public float m10, m11 = 1, m12;
  public float m20, m21, m22 = 1;
  public float m30, m31, m32;

  public Matrix3x4() {
  }

  public void add(Matrix3x4 m) {
    m00 += m.m00;
    m01 += m.m01;
    m02 += m.m02;
    m10 += m.m10;
    m11 += m.m11;
    m12 += m.m12;
    m20 += m.m20;
    m21 += m.m21;
    m22 += m.m22;
    m30 += m.m30;
    m31 += m.m31;
    m32 += m.m32;
  }

  /**
   * The result maps p to (p·lhs)·rhs, so lhs applies first and rhs's translation is added
   * unchanged. Fields are overwritten while both operands are still being read, so neither may be
   * this.
   */
  public void multiply(Matrix3x4 lhs, Matrix3x4 rhs) {
    m00 = lhs.m00 * rhs.m00 + lhs.m01 * rhs.m10 + lhs.m02 * rhs.m20;
    m01 = lhs.m00 * rhs.m01 + lhs.m01 * rhs.m11 + lhs.m02 * rhs.m21;
    m02 = lhs.m00 * rhs.m02 + lhs.m01 * rhs.m12 + lhs.m02 * rhs.m22;
    m10 = lhs.m10 * rhs.m00 + lhs.m11 * rhs.m10 + lhs.m12 * rhs.m20;
    m11 = lhs.m10 * rhs.m01 + lhs.m11 * rhs.m11 + lhs.m12 * rhs.m21;
    m12 = lhs.m10 * rhs.m02 + lhs.m11 * rhs.m12 + lhs.m12 * rhs.m22;
    m20 = lhs.m20 * rhs.m00 + lhs.m21 * rhs.m10 + lhs.m22 * rhs.m20;
    m21 = lhs.m20 * rhs.m01 + lhs.m21 * rhs.m11 + lhs.m22 * rhs.m21;
    m22 = lhs.m20 * rhs.m02 + lhs.m21 * rhs.m12 + lhs.m22 * rhs.m22;
    m30 = lhs.m30 * rhs.m00 + lhs.m31 * rhs.m10 + lhs.m32 * rhs.m20 + rhs.m30;
    m31 = lhs.m30 * rhs.m01 + lhs.m31 * rhs.m11 + lhs.m32 * rhs.m21 + rhs.m31;
    m32 = lhs.m30 * rhs.m02 + lhs.m31 * rhs.m12 + lhs.m32 * rhs.m22 + rhs.m32;
  }

  /**
   * Writes only the transformed fields. For example, the identity with m30 = 2 maps (1, 1, 1) to
   * (3, 1, 1).
   */
  public void transform(Vertex vertex) {
    vertex.transformedX = vertex.x * m00 + vertex.y * m10 + vertex.z * m20 + m30;
    vertex.transformedY = vertex.x * m01 + vertex.y * m11 + vertex.z * m21 + m31;
    vertex.transformedZ = vertex.x * m02 + vertex.y * m12 + vertex.z * m22 + m32;
  }

  public void print() {
    System.out.println("a=" + m00 + " b=" + m01 + " c=" + m02);
    System.out.println("d=" + m10 + " e=" + m11 + " f=" + m12);
    System.out.println("g=" + m20 + " h=" + m21 + " i=" + m22);
    System.out.println("j=" + m30 + " k=" + m31 + " l=" + m32);
  }

  /**
   * Scales just the 3x3 part; m30 to m32 stay as they are.
   */
  public void scale(float lambda) {
    m00 *= lambda;
    m01 *= lambda;
    m02 *= lambda;
    m10 *= lambda;
    m11 *= lambda;
    m12 *= lambda;
    m20 *= lambda;
    m21 *= lambda;
    m22 *= lambda;
  }

  public void subtract(Matrix3x4 m) {
    m00 -= m.m00;
    m01 -= m.m01;
    m02 -= m.m02;
    m10 -= m.m10;
    m11 -= m.m11;
    m12 -= m.m12;
    m20 -= m.m20;
    m21 -= m.m21;
    m22 -= m.m22;
    m30 -= m.m30;
    m31 -= m.m31;
    m32 -= m.m32;
  }

  public void setIdentity() {
    m00 = 1;
    m01 = 0;
    m02 = 0;
    m10 = 0;
    m11 = 1;
    m12 = 0;
    m20 = 0;
    m21 = 0;
    m22 = 1;
    m30 = 0;
    m31 = 0;
    m32 = 0;
  }
}
