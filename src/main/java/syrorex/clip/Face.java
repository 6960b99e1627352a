package syrorex.clip;

/**
 * A triangle in a singly linked list through next; normalA, normalB and normalC form their own
 * three-node chain.
 */
public class Face {
  public Vertex vertexA;
  public Vertex vertexB;
  public Vertex vertexC;
  public Vertex normalA = new Vertex();
  public Vertex normalB = new Vertex();
  public Vertex normalC = new Vertex();
  public float u1, v1;
  public float u2, v2;
  public float u3, v3;
  public Texture texture;
  public Face next;
  public Face adjacent;
  public Face other;

  /**
   * Links the face's own normal vertices so they can be walked from normalA.
   */
  public Face() {
    normalA.next = normalB;
    normalB.next = normalC;
    normalC.next = null;
  }

  public Face(Vertex va, Vertex vb, Vertex vc, Vertex na,
              Vertex nb, Vertex nc, float u1, float v1, float u2,
              float v2, float u3, float v3, Texture texture, Face next, Face adjacent) {
    vertexA = new Vertex();
    vertexB = new Vertex();
    vertexC = new Vertex();
    vertexA.x = va.x;
    vertexA.y = va.y;
    vertexA.z = va.z;

    vertexB.x = vb.x;
    vertexB.y = vb.y;
    vertexB.z = vb.z;

    vertexC.x = vc.x;
    vertexC.y = vc.y;
    vertexC.z = vc.z;

    normalA.x = na.x;
    normalA.y = na.y;
    normalA.z = na.z;

    normalB.x = nb.x;
    normalB.y = nb.y;
    normalB.z = nb.z;

    normalC.x = nc.x;
    normalC.y = nc.y;
    normalC.z = nc.z;

    this.u1 = u1;
    this.v1 = v1;
    this.u2 = u2;
    this.v2 = v2;
    this.u3 = u3;
    this.v3 = v3;

    this.texture = texture;

    this.next = next;
    this.adjacent = adjacent;

    normalA.next = normalB;
    normalB.next = normalC;
    normalC.next = null;
  }


  public void setTexture(Texture t) {
    texture = t;
  }

  public void setAdjacent(Face a) {
    adjacent = a;
  }

  public void setNext(Face n) {
    next = n;
  }

  /**
   * Copies coordinates into this face's normal vertices and keeps their next links; the given
   * vertices are not kept.
   */
  public void setNormals(Vertex a, Vertex b, Vertex c) {
    normalA.x = a.x;
    normalA.y = a.y;
    normalA.z = a.z;

    normalB.x = b.x;
    normalB.y = b.y;
    normalB.z = b.z;

    normalC.x = c.x;
    normalC.y = c.y;
    normalC.z = c.z;
  }

  public void setUvs(float u1, float v1, float u2, float v2, float u3,
                     float v3) {
    this.u1 = u1;
    this.v1 = v1;
    this.u2 = u2;
    this.v2 = v2;
    this.u3 = u3;
    this.v3 = v3;
  }

  /**
   * Stores references, so a vertex shared by several faces is moved for all of them.
   */
  public void setVertices(Vertex vertexA, Vertex vertexB, Vertex vertexC) {
    this.vertexA = vertexA;
    this.vertexB = vertexB;
    this.vertexC = vertexC;
  }
}
