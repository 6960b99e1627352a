package syrorex.clip;

/**
 * A triangle in a singly linked list through next; edgeA, edgeB and edgeC form their own
 * three-node chain.
 */
public class Face {
  public Vertex vertexA;
  public Vertex vertexB;
  public Vertex vertexC;
  public Vertex edgeA = new Vertex();
  public Vertex edgeB = new Vertex();
  public Vertex edgeC = new Vertex();
  public float u1, v1;
  public float u2, v2;
  public float u3, v3;
  public Texture texture;
  public Face next;
  public Face adjacent;
  public Face other;

  /**
   * Links the face's own edge vertices so they can be walked from edgeA.
   */
  public Face() {
    edgeA.next = edgeB;
    edgeB.next = edgeC;
    edgeC.next = null;
  }

  public Face(Vertex va, Vertex vb, Vertex vc, Vertex ea,
              Vertex eb, Vertex ec, float u1, float v1, float u2,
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

    edgeA.x = ea.x;
    edgeA.y = ea.y;
    edgeA.z = ea.z;

    edgeB.x = eb.x;
    edgeB.y = eb.y;
    edgeB.z = eb.z;

    edgeC.x = ec.x;
    edgeC.y = ec.y;
    edgeC.z = ec.z;

    this.u1 = u1;
    this.v1 = v1;
    this.u2 = u2;
    this.v2 = v2;
    this.u3 = u3;
    this.v3 = v3;

    this.texture = texture;

    this.next = next;
    this.adjacent = adjacent;

    edgeA.next = edgeB;
    edgeB.next = edgeC;
    edgeC.next = null;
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
   * Copies coordinates into this face's edge vertices and keeps their next links; the given
   * vertices are not kept.
   */
  public void setEdges(Vertex a, Vertex b, Vertex c) {
    edgeA.x = a.x;
    edgeA.y = a.y;
    edgeA.z = a.z;

    edgeB.x = b.x;
    edgeB.y = b.y;
    edgeB.z = b.z;

    edgeC.x = c.x;
    edgeC.y = c.y;
    edgeC.z = c.z;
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
