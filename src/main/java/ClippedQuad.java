/*
 * Deforms a loaded mesh by moving seven control vertices and rewriting texture coordinates of ten
 * faces, and on each render clips every face against four planes taken from a WaterRippleEffect
 * before queuing the pieces. setPolygon must be called before render, while setDeformation can be
 * called any time after construction to blend between the amount 0 and amount 1 poses. Render
 * transforms the mesh vertices and the effect's points, builds the plane normals and sets the
 * effect's wobble flag from where the origin lies. It then routes each face through a chain of
 * scratch lists filled by the TriangleClipper.
 */
import java.io.DataInputStream;

import syrorex.clip.Face;
import syrorex.clip.MeshModel;
import syrorex.clip.Renderer;
import syrorex.clip.TriangleClipper;
import syrorex.clip.Vector3;
import syrorex.clip.Vertex;

/**
 * A mesh whose faces are clipped against the four planes spanned by the
 * first vertex of a WaterRippleEffect and each pair of its other vertices.
 */
class ClippedQuad extends MeshModel {

    /**
     * Faces 89 to 98 of the loaded mesh; setDeformation rewrites some texture coordinates of each
     * of them.
     */
    Face faceA;
    Face faceB;
    Face faceC;
    Face faceD;
    Face faceE;
    Face faceF;
    Face faceG;
    Face faceH;
    Face faceI;
    Face faceJ;

    /**
     * Vertices 50 to 56 of the loaded mesh; setDeformation moves ctrlA to ctrlE and ctrlG along x
     * and ctrlF along y.
     */
    Vertex ctrlA;
    Vertex ctrlB;
    Vertex ctrlC;
    Vertex ctrlD;
    Vertex ctrlE;
    Vertex ctrlF;
    Vertex ctrlG;

    /**
     * Unit normals of the four clipping planes, rebuilt on every render.
     */
    Vector3 facePlaneA;
    Vector3 facePlaneB;
    Vector3 facePlaneC;
    Vector3 facePlaneD;

    /**
     * Heads of chains that splitByPlane fills through the other field; only head.other is read, so
     * a head itself is never queued.
     */
    Face scratchListA;
    Face scratchListB;
    Face scratchListC;
    Face scratchListD;
    Face scratchListE;

    TriangleClipper splitter;

    /**
     * Set by setPolygon; render dereferences it without a null check.
     */
    WaterRippleEffect polygon;

    /**
     * Cached vertices 0 to 4 of the effect; vertex0 is the point shared by all four planes.
     */
    Vertex vertex0;
    Vertex vertex1;
    Vertex vertex2;
    Vertex vertex3;
    Vertex vertex4;

    public ClippedQuad(DataInputStream stream) {
        super(stream);
        facePlaneA = new Vector3();
        facePlaneB = new Vector3();
        facePlaneC = new Vector3();
        facePlaneD = new Vector3();
        scratchListA = new Face();
        scratchListB = new Face();
        scratchListC = new Face();
        scratchListD = new Face();
        scratchListE = new Face();
        splitter = new TriangleClipper();

        // Control vertices and faces are looked up by fixed index, so this class depends on the
        // stream describing a mesh laid out with these indices.
        ctrlA = getVertex(50);
        ctrlB = getVertex(51);
        ctrlC = getVertex(52);
        ctrlD = getVertex(53);
        ctrlE = getVertex(54);
        ctrlF = getVertex(55);
        ctrlG = getVertex(56);

        faceA = getFace(89);
        faceB = getFace(90);
        faceC = getFace(91);
        faceD = getFace(92);
        faceE = getFace(93);
        faceF = getFace(94);
        faceG = getFace(95);
        faceH = getFace(96);
        faceI = getFace(97);
        faceJ = getFace(98);

        // Runs last because it writes through the ctrl and face fields assigned above; it puts the
        // mesh in its amount 0 pose, with ctrlB.x and ctrlC.x both at 200.
        setDeformation(0f);
    }

    /**
     * Projects the vertices, then splits every face by the four clipping
     * planes and queues the resulting polygons.
     */
    public void render() {
        // Every mesh vertex is transformed by worldMatrix, walking the next links, before any
        // plane is built.
        Vertex vertex = vertices;
        while (vertex != null) {
            worldMatrix.transform(vertex);
            vertex = vertex.next;
        }
        Face face = faces;
        // The effect's points must be transformed before the planes below read transformedX, Y and
        // Z of vertex0 to vertex4.
        polygon.transformPoints();

        // Normal A is the cross product (vertex1 - vertex0) x (vertex2 - vertex0); with vertex0 at
        // the origin, vertex1 at (1,0,0) and vertex2 at (0,1,0) it comes to (0,0,1). Normals B, C
        // and D use the pairs 2-3, 3-4 and 4-1, each taken in the same cyclic order.
        facePlaneA.x = (vertex1.transformedY - vertex0.transformedY) *
            (vertex2.transformedZ - vertex0.transformedZ) -
            (vertex1.transformedZ - vertex0.transformedZ) *
            (vertex2.transformedY - vertex0.transformedY);

        facePlaneA.y = (vertex1.transformedZ - vertex0.transformedZ) *
            (vertex2.transformedX - vertex0.transformedX) -
            (vertex1.transformedX - vertex0.transformedX) *
            (vertex2.transformedZ - vertex0.transformedZ);

        facePlaneA.z = (vertex1.transformedX - vertex0.transformedX) *
            (vertex2.transformedY - vertex0.transformedY) -
            (vertex1.transformedY - vertex0.transformedY) *
            (vertex2.transformedX - vertex0.transformedX);
        // Unit length makes the distance terms below true distances from the plane.
        facePlaneA.setLength(1);

        facePlaneB.x = (vertex2.transformedY - vertex0.transformedY) *
            (vertex3.transformedZ - vertex0.transformedZ) -
            (vertex2.transformedZ - vertex0.transformedZ) *
            (vertex3.transformedY - vertex0.transformedY);

        facePlaneB.y = (vertex2.transformedZ - vertex0.transformedZ) *
            (vertex3.transformedX - vertex0.transformedX) -
            (vertex2.transformedX - vertex0.transformedX) *
            (vertex3.transformedZ - vertex0.transformedZ);

        facePlaneB.z = (vertex2.transformedX - vertex0.transformedX) *
            (vertex3.transformedY - vertex0.transformedY) -
            (vertex2.transformedY - vertex0.transformedY) *
            (vertex3.transformedX - vertex0.transformedX);
        facePlaneB.setLength(1);


        facePlaneC.x = (vertex3.transformedY - vertex0.transformedY) *
            (vertex4.transformedZ - vertex0.transformedZ) -
            (vertex3.transformedZ - vertex0.transformedZ) *
            (vertex4.transformedY - vertex0.transformedY);

        facePlaneC.y = (vertex3.transformedZ - vertex0.transformedZ) *
            (vertex4.transformedX - vertex0.transformedX) -
            (vertex3.transformedX - vertex0.transformedX) *
            (vertex4.transformedZ - vertex0.transformedZ);

        facePlaneC.z = (vertex3.transformedX - vertex0.transformedX) *
            (vertex4.transformedY - vertex0.transformedY) -
            (vertex3.transformedY - vertex0.transformedY) *
            (vertex4.transformedX - vertex0.transformedX);
        facePlaneC.setLength(1);


        facePlaneD.x = (vertex4.transformedY - vertex0.transformedY) *
            (vertex1.transformedZ - vertex0.transformedZ) -
            (vertex4.transformedZ - vertex0.transformedZ) *
            (vertex1.transformedY - vertex0.transformedY);

        facePlaneD.y = (vertex4.transformedZ - vertex0.transformedZ) *
            (vertex1.transformedX - vertex0.transformedX) -
            (vertex4.transformedX - vertex0.transformedX) *
            (vertex1.transformedZ - vertex0.transformedZ);

        facePlaneD.z = (vertex4.transformedX - vertex0.transformedX) *
            (vertex1.transformedY - vertex0.transformedY) -
            (vertex4.transformedY - vertex0.transformedY) *
            (vertex1.transformedX - vertex0.transformedX);
        facePlaneD.setLength(1);

        // Plane normals and their distances from vertex0
        float x1 = facePlaneA.x;
        float y1 = facePlaneA.y;
        float z1 = facePlaneA.z;
        // distance1 is the negated dot product of the normal with vertex0, so n·p + distance1 is
        // zero for every point p on the plane; for n = (0,0,1) and vertex0 at (0,0,-5) it is 5.
        float distance1 = -x1 * vertex0.transformedX - y1 * vertex0.transformedY - z1 * vertex0.transformedZ;

        float x2 = facePlaneB.x;
        float y2 = facePlaneB.y;
        float z2 = facePlaneB.z;
        float distance2 = -x2 * vertex0.transformedX - y2 * vertex0.transformedY - z2 * vertex0.transformedZ;

        float x3 = facePlaneC.x;
        float y3 = facePlaneC.y;
        float z3 = facePlaneC.z;
        float distance3 = -x3 * vertex0.transformedX - y3 * vertex0.transformedY - z3 * vertex0.transformedZ;

        float x4 = facePlaneD.x;
        float y4 = facePlaneD.y;
        float z4 = facePlaneD.z;
        float distance4 = -x4 * vertex0.transformedX - y4 * vertex0.transformedY - z4 * vertex0.transformedZ;

        // Each distance is also its plane equation evaluated at the origin, so wobble is true only
        // when the origin lies strictly on the positive side of all four planes; a zero distance,
        // with the origin on a plane, makes it false.
        if (distance1 > 0 &&
            distance2 > 0 && distance3 > 0 && distance4 > 0) {

            polygon.wobble = true;
        } else {
            polygon.wobble = false;
        }

        // The clipper is reset once per render, before the first face, not once per face.
        splitter.reset();

        while (face != null) {
            // The next link is read before splitting, and face.other is cleared so the chain link
            // the splits follow starts empty for this face instead of holding a chain from an
            // earlier render.
            Face nextFace = face.next;
            face.other = null;

            // Clears the scratch lists used for this face.

            scratchListA.other = null;
            scratchListB.other = null;
            scratchListC.other = null;
            scratchListD.other = null;
            scratchListE.other = null;

            /* Split by facePlaneA */
            splitter.splitByPlane(face,
                scratchListA, scratchListE, x1, y1, z1, distance1);

            /* Split by facePlaneB */
            splitter.splitByPlane(scratchListA.other,
                scratchListB, scratchListE, x2, y2, z2, distance2);

            /* Split by facePlaneC */
            splitter.splitByPlane(scratchListB.other,
                scratchListC, scratchListE, x3, y3, z3, distance3);

            /* Split by facePlaneD */
            splitter.splitByPlane(scratchListC.other,
                scratchListD, scratchListE, x4, y4, z4, distance4);

            // Polygons that passed all four planes; their U coordinates are
            // shifted while the effect is enabled.
            Face scratchFace = scratchListD.other;

            while (scratchFace != null) {
                // The link is saved before queuing so the walk does not depend on what
                // queuePolygon does to other.
                Face nextScratchFace = scratchFace.other;

                if (polygon.enabled) {
                    // Shifts U by 128. For example, faceE.u1 at amount 0 is about 108.86 and
                    // becomes about 236.86.
                    scratchFace.u1 += 128;
                    scratchFace.u2 += 128;
                    scratchFace.u3 += 128;
                }

                ((Renderer) container).queuePolygon(scratchFace);
                scratchFace = nextScratchFace;
            }

            // Polygons cut off by any of the planes are queued unchanged
            scratchFace = scratchListE.other;

            // These are queued after the surviving polygons, so within each face the shifted
            // pieces go first.
            while (scratchFace != null) {
                Face nextScratchFace = scratchFace.other;
                ((Renderer) container).queuePolygon(scratchFace);
                scratchFace = nextScratchFace;
            }

            // Advances by the saved next link, since the mesh's face list runs through next while
            // the splits use other.
            face = nextFace;
        }
    }

    /**
     * Must run before render. It caches vertices 0 to 4, so the effect needs at least five.
     */
    public void setPolygon(WaterRippleEffect polygon) {
        // Render reads all six fields, so a later call swaps the effect and its five vertices
        // together.
        this.polygon = polygon;
        this.vertex0 = polygon.getVertex(0);
        this.vertex1 = polygon.getVertex(1);
        this.vertex2 = polygon.getVertex(2);
        this.vertex3 = polygon.getVertex(3);
        this.vertex4 = polygon.getVertex(4);
    }

    /**
     * Clamps amount to 0..1, so -0.5 acts as 0 and 2 as 1, then sets each value as a linear blend
     * between its amount 0 and amount 1 values; coordinates not named here are left untouched.
     */
    public void setDeformation(float amount) {
        // Every texture coordinate below is 0.1 + 127.8 * t, with t a linear function of amount.
        float u_constant = 0.1f;
        float v_constant = 0.1f;

        float u_scalar = 127.8f;
        float v_scalar = 127.8f;

        float uvscale = 0;

        if (amount < 0f) {
            amount = 0;
        }
        if (amount > 1f) {
            amount = 1;
        }

        // ctrlB.x and ctrlC.x start together at 200 and part to 150 and 250 at amount 1; ctrlA and
        // ctrlD spread the same way from 100 and 300 to 50 and 350.
        ctrlA.x = 100f - 50f * amount;
        ctrlB.x = 200f - 50f * amount;
        ctrlC.x = 200f + 50f * amount;
        ctrlD.x = 300f + 50f * amount;
        // ctrlE and ctrlG close in from 100 and 300 to 180 and 220, and ctrlF.y rises from -173 to
        // -35.
        ctrlE.x = 100f + 80f * amount;

        ctrlF.y = -173f + 138f * amount;
        ctrlG.x = 300f - 80f * amount;

        // faceA.v1 is 0.1 + 127.8 * 2.0 = 255.7 at amount 0 and 223.75 at amount 1.
        faceA.v1 = v_constant + v_scalar * (1.5f + 0.5f - 0.25f * amount);
        // faceA.v3, faceB.v3, faceH.v3 and faceI.v1 run from 191.8 at amount 0 to 159.85 at amount
        // 1.
        faceA.v3 = v_constant + v_scalar * (1.5f - 0.25f * amount);
        faceB.v3 = v_constant + v_scalar * (1.5f - 0.25f * amount);

        // faceC.v1 and faceF.v1 go from 0.1 to 32.05, and the v2 values with offset 0.5 from 64.0
        // to 95.95.
        faceC.v1 = v_constant + v_scalar * (0f + 0.25f * amount);
        faceC.v2 = v_constant + v_scalar * (0.5f + 0.25f * amount);
        faceD.v1 = v_constant + v_scalar * (0.5f + 0.25f * amount);

        // faceE.v1 drops from 191.8 to 140.68 while faceE.v2 rises from 64.0 to 115.12; faceJ.v1
        // takes faceE.v2's value and faceJ.v3 takes faceE.v1's.
        faceE.v1 = v_constant + v_scalar * (1.5f - 0.4f * amount);
        faceE.v2 = v_constant + v_scalar * (0.5f + 0.4f * amount);
        // faceE and faceJ share this U: about 108.86 at amount 0 and 28.34 at amount 1.
        faceE.u1 = u_constant + u_scalar * (0.851f - 0.63f * amount) + uvscale;
        faceE.u2 = u_constant + u_scalar * (0.851f - 0.63f * amount) + uvscale;

        faceF.v1 = v_constant + v_scalar * (0f + 0.25f * amount);
        faceF.v2 = v_constant + v_scalar * (0.5f + 0.25f * amount);
        faceG.v2 = v_constant + v_scalar * (0.5f + 0.25f * amount);

        // faceH.v1 follows the same formula as faceA.v1.
        faceH.v1 = v_constant + v_scalar * (1.5f + 0.5f - 0.25f * amount);
        faceH.v3 = v_constant + v_scalar * (1.5f - 0.25f * amount);
        faceI.v1 = v_constant + v_scalar * (1.5f - 0.25f * amount);

        faceJ.v1 = v_constant + v_scalar * (0.5f + 0.4f * amount);
        faceJ.v3 = v_constant + v_scalar * (1.5f - 0.4f * amount);
        faceJ.u1 = u_constant + u_scalar * (0.851f - 0.63f * amount) + uvscale;
        faceJ.u3 = u_constant + u_scalar * (0.851f - 0.63f * amount) + uvscale;
    }
}
