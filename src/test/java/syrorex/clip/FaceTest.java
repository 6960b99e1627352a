/*
 * Builds a Face from one vertex for all three corners and three separate normals. It checks that
 * the corners are copies holding the same values, that the face's own normals are chained through
 * next in order A, B, C, and that the normals passed in stay unlinked.
 */
package syrorex.clip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class FaceTest {
    @Test
    void theFullConstructorCopiesCornersAndLinksItsOwnNormals() {
        Vertex va = new Vertex(1, 2, 3);
        Vertex na = new Vertex(4, 5, 6);
        Vertex nb = new Vertex(7, 8, 9);
        Vertex nc = new Vertex(10, 11, 12);

        Face face = new Face(va, va, va, na, nb, nc, 0, 0, 0, 0, 0, 0, null, null, null);

        assertNotSame(va, face.vertexA);
        assertEquals(3.0f, face.vertexC.z);
        assertSame(face.normalB, face.normalA.next);
        assertEquals(12.0f, face.normalA.next.next.z);
        assertNull(na.next);
    }
}
