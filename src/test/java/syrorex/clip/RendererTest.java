/*
 * Draws triangles through a Renderer on a 64 by 48 frame with a 90-degree camera, setting
 * view-space corners directly, and reads the buffer that beginFrame returns. The tests cover
 * opaque, additive and flat-colour textures, winding culling, clipping, and the bucketed mode,
 * where faces wait for flush.
 */
package syrorex.clip;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RendererTest {
    Renderer renderer = new Renderer(64, 48, 0);
    int[] pixels;

    @BeforeEach
    void setUp() {
        // At 90 degrees the focal length is half the width, 32, so a corner at depth 64 lands at
        // half its x and y from the screen centre (32, 24).
        Camera camera = new Camera(64, 48);
        camera.setFieldOfView(90.0f);
        renderer.setCamera(camera);
        pixels = renderer.beginFrame();
    }

    static Texture texture(int color, int alphaMode) {
        int[] texels = new int[65536];
        Arrays.fill(texels, color);
        Texture texture = new Texture();
        texture.setOpaquePixels(texels, alphaMode);
        texture.setWrapMode(Texture.MODE_REPEAT);
        return texture;
    }

    /**
     * Sets only the transformed coordinates, so a test places each corner directly in view space.
     */
    static Vertex corner(float x, float y, float z) {
        Vertex v = new Vertex();
        v.transformedX = x;
        v.transformedY = y;
        v.transformedZ = z;
        return v;
    }

    /** A right triangle with its corner at top left, wound as the parts wind their sprites. */
    static Face face(float x, float y, float size, float z, Texture texture) {
        Face face = new Face();
        face.setVertices(corner(x, y, z), corner(x + size, y, z), corner(x, y + size, z));
        face.setUvs(0, 0, 255, 0, 0, 255);
        face.texture = texture;
        return face;
    }

    int pixel(int x, int y) {
        return pixels[y * 64 + x];
    }

    @Test
    void opaqueFaceLandsAtItsProjectedPlace() {
        // Screen corners (22, 14), (42, 14) and (22, 34).
        renderer.queuePolygon(face(-20, -20, 40, 64, texture(0xff336699, 0)));

        // In the default sort mode the face is drawn when it is queued; (23, 32) is inside because
        // 23 + 32 stays under the hypotenuse's 56, while (40, 32) lies past it.
        assertEquals(0xff336699, pixel(25, 17));
        assertEquals(0xff336699, pixel(23, 32));
        assertEquals(0, pixel(20, 17));
        assertEquals(0, pixel(40, 32));
        assertEquals(0, pixel(25, 12));
    }

    @Test
    void additiveFaceSaturatesEachChannel() {
        Arrays.fill(pixels, 0xfff01020);
        renderer.queuePolygon(face(-20, -20, 40, 64, texture(0xff208040, 1)));

        // Red 0xf0 + 0x20 clips to 0xff, green 0x10 + 0x80 is 0x90 and blue 0x20 + 0x40 is 0x60;
        // outside the face the fill is unchanged.
        assertEquals(0xffff9060, pixel(25, 17));
        assertEquals(0xfff01020, pixel(40, 32));
    }

    @Test
    void mirrorFaceFillsWithTheTextureColour() {
        Texture texture = new Texture();
        texture.setColor(0xff0000ff);
        renderer.queuePolygon(face(-20, -20, 40, 64, texture));

        assertEquals(0xff0000ff, pixel(25, 17));
    }

    @Test
    void faceWoundTheOtherWayIsCulledUntilBackfaceCullingIsOff() {
        Face face = face(-20, -20, 40, 64, texture(0xff336699, 0));
        // Swapping corners B and C reverses the winding.
        face.setVertices(face.vertexA, face.vertexC, face.vertexB);

        renderer.queuePolygon(face);
        assertEquals(0, pixel(25, 17));

        renderer.setBackfaceCulling(false);
        renderer.queuePolygon(face);
        assertEquals(0xff336699, pixel(25, 17));
    }

    @Test
    void faceReachingOutsideTheViewIsClippedToIt() {
        // Unclipped, these corners would project far outside the 64 x 48 frame.
        renderer.queuePolygon(face(-1000, -1000, 4000, 32, texture(0xff336699, 0)));

        // At depth 32 the focal length equals the depth, so the corner at -1000 projects to x
        // -968, yet clipping fills every checked pixel.
        assertEquals(0xff336699, pixel(1, 1));
        assertEquals(0xff336699, pixel(62, 46));
        assertEquals(0xff336699, pixel(32, 24));
    }

    @Test
    void bucketedFlushDrawsFarToNearDropsDepthsOutOfRangeAndEmptiesTheBuckets() {
        renderer.setSortMode(Renderer.MODE_BUCKETED);
        renderer.configureBuckets(16, 10.0f, 100.0f);

        renderer.queuePolygon(face(-10, -10, 20, 20, texture(0xff000011, 0)));
        renderer.queuePolygon(face(-60, -60, 120, 80, texture(0xff000022, 0)));
        assertEquals(0, pixel(25, 17));

        renderer.flush();
        assertEquals(0xff000011, pixel(25, 17));
        // The near face at depth 20 starts at (16, 8) and the far one at depth 80 at (8, 0); (25,
        // 17) shows the near colour, so it was drawn last, and (10, 2) lies only in the far face.
        assertEquals(0xff000022, pixel(10, 2));

        Arrays.fill(pixels, 0);
        renderer.queuePolygon(face(-20, -20, 40, 200, texture(0xff000033, 0)));
        renderer.queuePolygon(face(-1, -1, 2, 1, texture(0xff000044, 0)));
        renderer.flush();
        assertEquals(0, pixel(30, 22));
        // Depth 200 is past the far limit of 100 and depth 1 is under the near limit of 10, so
        // both are dropped; (25, 17) staying 0 also shows that the earlier faces were not drawn
        // again.
        assertEquals(0, pixel(25, 17));
    }
}
