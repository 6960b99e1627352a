/*
 * Checks TriangleClipper.splitByPlane, which puts a triangle's pieces into two lists chained
 * through Face.other. Each list starts at a head face, which count skips. Pieces build up across
 * calls on the same lists within a test, so later counts include earlier results.
 */
package syrorex.clip;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TriangleClipperTest {
    TriangleClipper clipper = new TriangleClipper();
    Face front = new Face();
    Face back = new Face();

    /**
     * The corners sit at (0,0), (10,0) and (0,10) with the given depths. u runs from 0 to 100
     * along the x edge, and v does the same along the y edge.
     */
    static Face face(float za, float zb, float zc) {
        Face face = new Face();
        face.setVertices(RendererTest.corner(0, 0, za), RendererTest.corner(10, 0, zb),
            RendererTest.corner(0, 10, zc));
        face.setUvs(0, 0, 100, 0, 0, 100);
        return face;
    }

    static int count(Face head) {
        int n = 0;
        for (Face f = head.other; f != null; f = f.other) {
            n++;
        }
        return n;
    }

    /** Splits by the plane z = 5; the side beyond it is the positive one. */
    void split(Face face, Face positive, Face negative) {
        clipper.splitByPlane(face, positive, negative, 0, 0, 1, -5);
    }

    @Test
    void wholeFacesGoToTheirSideAsCopies() {
        split(face(6, 7, 8), front, back);
        assertEquals(1, count(front));
        assertEquals(0, count(back));
        assertEquals(8.0f, front.other.vertexC.transformedZ);
        assertEquals(100.0f, front.other.v3);

        // A corner on the plane with the rest behind sends the whole face to back, while front
        // still holds the earlier copy.
        split(face(1, 2, 5), front, back);
        assertEquals(1, count(front));
        assertEquals(1, count(back));
    }

    @Test
    void oneCornerInFrontGivesATriangleThereAndTwoBehind() {
        split(face(10, 0, 0), front, back);
        assertEquals(1, count(front));
        // The part behind the plane has four sides, so it takes two triangles.
        assertEquals(2, count(back));

        // Both new corners lie halfway along their edges, on the plane.
        Face piece = front.other;
        assertEquals(10.0f, piece.vertexA.transformedZ);
        assertEquals(5.0f, piece.vertexB.transformedZ);
        assertEquals(5.0f, piece.vertexC.transformedZ);
        // The cut falls at t=(10-5)/(10-0)=0.5, so u along edge A-B and v along edge A-C both come
        // to 50.
        assertEquals(50.0f, piece.u2);
        assertEquals(50.0f, piece.v3);
    }

    @Test
    void twoCornersInFrontGiveTwoTrianglesThereAndOneBehind() {
        split(face(10, 10, 0), front, back);
        assertEquals(2, count(front));
        assertEquals(1, count(back));
    }

    @Test
    void aNullListDropsItsSide() {
        split(face(10, 0, 0), null, back);
        assertEquals(2, count(back));

        // A face wholly in front adds nothing to back, which keeps its two earlier pieces.
        split(face(10, 10, 10), null, back);
        assertEquals(2, count(back));
    }
}
