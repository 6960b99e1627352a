/*
 * Writes a model in the order MeshModel reads it: a short vertex count with three floats each, a
 * short texture count with each name and UV range, and a short face count with vertex and texture
 * indexes, six UVs and nine normal floats per face. It then checks what the reader builds. The
 * second test cuts the stream after one float and expects a RuntimeException caused by an
 * EOFException.
 */
package syrorex.clip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;

import org.junit.jupiter.api.Test;

class MeshModelTest {
    @Test
    void readsVerticesTexturesWithTheirUvRangesAndLinkedFaces() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(3);
        // Vertex i gets 3i+1 to 3i+3, so vertex 1 starts at 4 and vertex 2 ends at 9.
        for (int i = 0; i < 9; i++) {
            out.writeFloat(i + 1);
        }
        // Each texture: a zero-terminated name, then u from, v from, u to, v to.
        out.writeShort(2);
        out.writeBytes("a\0");
        out.writeShort(0); out.writeShort(0); out.writeShort(255); out.writeShort(255);
        out.writeBytes("b\0");
        out.writeShort(10); out.writeShort(20); out.writeShort(110); out.writeShort(220);
        out.writeShort(2);
        for (int f = 0; f < 2; f++) {
            // Face 0 uses vertices 0, 1, 2 with texture 1, and face 1 uses 2, 1, 0 with texture 0.
            out.writeShort(f == 0 ? 0 : 2);
            out.writeShort(1);
            out.writeShort(f == 0 ? 2 : 0);
            out.writeShort(1 - f);
            for (float uv : new float[] {0.5f, 0.5f, 0, 0, 1, 1}) {
                out.writeFloat(uv);
            }
            for (int i = 0; i < 9; i++) {
                out.writeFloat(f * 10 + i);
            }
        }

        MeshModel model = new MeshModel(new DataInputStream(
            new ByteArrayInputStream(bytes.toByteArray())));

        assertEquals(3, model.getVertexCount());
        assertEquals(4.0f, model.getVertex(1).x);
        assertEquals(9.0f, model.getVertex(2).z);
        assertNull(model.getVertex(2).next);

        Texture b = model.getTexture(1);
        assertEquals("b", b.name);
        assertSame(b, model.getTexture(0).next);
        assertNull(b.next);
        assertEquals(Texture.MODE_REPEAT, b.getWrapMode());

        Face first = model.getFace(0);
        assertEquals(2, model.getFaceCount());
        assertSame(model.getVertex(0), first.vertexA);
        assertSame(model.getVertex(2), first.vertexC);
        assertSame(b, first.texture);
        // UVs are scaled into the texture's range: u 0.5 over b's 10 to 110 is 60, v 0.5 over 20
        // to 220 is 120, and 1 gives the upper bounds.
        assertEquals(60.0f, first.u1);
        assertEquals(120.0f, first.v1);
        assertEquals(110.0f, first.u3);
        assertEquals(220.0f, first.v3);
        // normalC is the last three floats, so its z is 8; face 1's first z float is 10 + 2 = 12.
        assertEquals(8.0f, first.normalC.z);

        Face second = first.next;
        assertSame(model.getFace(1), second);
        assertSame(model.getVertex(2), second.vertexA);
        assertSame(model.getTexture(0), second.texture);
        assertEquals(255.0f, second.u3);
        assertEquals(12.0f, second.normalA.z);
        assertNull(second.next);
    }

    @Test
    void aTruncatedModelFailsToItsCaller() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(3);
        out.writeFloat(1);

        RuntimeException e = assertThrows(RuntimeException.class, () -> new MeshModel(
            new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
        assertInstanceOf(EOFException.class, e.getCause());
    }
}
