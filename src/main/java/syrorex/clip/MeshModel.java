package syrorex.clip;

import java.io.DataInputStream;
import java.io.IOException;

public class MeshModel extends SceneObject {
  protected short vertexCount;
  protected Vertex vertices;

  protected short faceCount;
  protected Face faces;

  protected short textureCount;
  protected Texture textures;

  public MeshModel() {
  }

  public MeshModel(DataInputStream in) {
    readModel(in);
  }

  public Texture getTexture(int key) {
    Texture texture = textures;
    for (int i = 0; i < key && texture != null; texture = texture.next, i++) {
      // Traverse the textures and return the texture
      // associated with the passed key. Keys are
      // determined by the order in which the textures
      // are added to this class (starting at 0 inclusive).
    }
    return texture;
  }

  public Texture getTextures() {
    return textures;
  }

  public Face getFace(int key) {
    Face face = faces;
    for (int i = 0; i < key && face != null; face = face.next, i++) {
      // Traverse the faces and return the face associated
      // with the passed key. Keys are determined by the
      // order in which the faces are added to this class
      // (starting at 0 inclusive).
    }
    return face;
  }

  public Face getFaces() {
    return faces;
  }

  public int getFaceCount() {
    return faceCount;
  }

  public Vertex getVertex(int key) {
    Vertex vertex = vertices;
    for (int i = 0; i < key && vertex != null; vertex = vertex.next, i++) {
      // Traverse the vertices and return the vertex
      // associated with the passed key. Keys are
      // determined by the order in which the vertices
      // are added to this class (starting at 0 inclusive).
    }
    return vertex;
  }

  public Vertex getVertices() {
    return vertices;
  }

  public int getVertexCount() {
    return vertexCount;
  }


  void readModel(DataInputStream in) {
    try {
      vertexCount = in.readShort();

      Vertex vertex = new Vertex();
      Vertex vertexHead = vertex;
      for (int i = 0; i < vertexCount; i++) {
        vertex.next = new Vertex();
        vertex = vertex.next;
        vertex.x = in.readFloat();
        vertex.y = in.readFloat();
        vertex.z = in.readFloat();
      }
      vertices = vertexHead.next;

      textureCount = in.readShort();
      char c;
      Texture texture = new Texture();
      Texture textureHead = texture;
      for (int i = 0; i < textureCount; i++) {
        texture.next = new Texture();
        texture = texture.next;

        // Zero-terminated texture name
        c = (char) in.readByte();
        while (c != '\u0000') {
          texture.name += c;
          c = (char) in.readByte();
        }

        texture.setBounds(in.readShort(), in.readShort(),
                         in.readShort(), in.readShort());

        texture.setWrapMode(Texture.MODE_REPEAT);
      }
      textures = textureHead.next;

      faceCount = in.readShort();
      Face face = new Face();
      Face faceHead = face;
      for (int i = 0; i < faceCount; i++) {
        face.next = new Face();
        face = face.next;
        face.vertexA = getVertex(in.readShort());
        face.vertexB = getVertex(in.readShort());
        face.vertexC = getVertex(in.readShort());
        face.texture = getTexture(in.readShort());
        face.u1 = in.readFloat() * (face.texture.uMax - face.texture.uMin) +
                  face.texture.uMin;
        face.v1 = in.readFloat() * (face.texture.vMax - face.texture.vMin) +
                  face.texture.vMin;
        face.u2 = in.readFloat() * (face.texture.uMax - face.texture.uMin) +
                  face.texture.uMin;
        face.v2 = in.readFloat() * (face.texture.vMax - face.texture.vMin) +
                  face.texture.vMin;
        face.u3 = in.readFloat() * (face.texture.uMax - face.texture.uMin) +
                  face.texture.uMin;
        face.v3 = in.readFloat() * (face.texture.vMax - face.texture.vMin) +
                  face.texture.vMin;

        face.normalA.x = in.readFloat();
        face.normalA.y = in.readFloat();
        face.normalA.z = in.readFloat();

        face.normalB.x = in.readFloat();
        face.normalB.y = in.readFloat();
        face.normalB.z = in.readFloat();

        face.normalC.x = in.readFloat();
        face.normalC.y = in.readFloat();
        face.normalC.z = in.readFloat();
      }
      faces = faceHead.next;
    } catch (IOException ex) {
      System.err.println("Error while reading model.");
      throw new RuntimeException(ex);
    }
  }

  public void render() {
    // Transform all vertices, then hand the faces to the rasterizer.
    for (Vertex v = vertices; v != null; v = v.next) {
      worldMatrix.transform(v);
    }
    ( (Renderer) container).queuePolygons(faces);
  }

  public void setContainer(Renderer rasterizer) {
    container = rasterizer;
  }

  public void setTextures(Texture textures) {
    this.textures = textures;
  }

  public void setFaces(Face faces) {
    this.faces = faces;
  }

  public void setVertices(Vertex vertices) {
    this.vertices = vertices;
  }
}
