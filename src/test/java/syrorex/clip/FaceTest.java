package syrorex.clip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class FaceTest {
    @Test
    void theFullConstructorCopiesCornersAndLinksItsOwnEdges() {
        Vertex va = new Vertex(1, 2, 3);
        Vertex ea = new Vertex(4, 5, 6);
        Vertex eb = new Vertex(7, 8, 9);
        Vertex ec = new Vertex(10, 11, 12);

        Face face = new Face(va, va, va, ea, eb, ec, 0, 0, 0, 0, 0, 0, null, null, null);

        assertNotSame(va, face.vertexA);
        assertEquals(3.0f, face.vertexC.z);
        assertSame(face.edgeB, face.edgeA.next);
        assertEquals(12.0f, face.edgeA.next.next.z);
        assertNull(ea.next);
    }
}
