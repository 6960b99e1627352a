/*
 * Checks that Camera gives no view matrix until both a position and a target of at least three
 * values are set. The matrix from (0, 0, -10) toward the origin then puts the target 10 units
 * ahead.
 */
package syrorex.clip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class CameraTest {
    @Test
    void viewMatrixIsNullUntilPositionAndTargetAreSetThenLooksAtTheTarget() {
        Camera camera = new Camera(512, 300);
        assertNull(camera.computeViewMatrix());

        camera.setPosition(new VectorCoordinates(new Vector32(0, 0, -10)));
        assertNull(camera.computeViewMatrix());
        // Fewer than three values are ignored.
        camera.setTarget(new FloatArray(2));
        assertNull(camera.computeViewMatrix());

        camera.setTarget(new VectorCoordinates(new Vector32(0, 0, 0)));
        Matrix3x4 view = camera.computeViewMatrix();
        Vertex target = new Vertex(0, 0, 0);
        view.transform(target);
        assertEquals(0.0f, target.transformedX, 1e-5f);
        assertEquals(0.0f, target.transformedY, 1e-5f);
        assertEquals(10.0f, target.transformedZ, 1e-5f);

        // A point at the target's depth but off the axis keeps its x and y, so the view neither
        // rotates nor flips this pose.
        Vertex right = new Vertex(1, 2, 0);
        view.transform(right);
        assertEquals(1.0f, right.transformedX, 1e-5f);
        assertEquals(2.0f, right.transformedY, 1e-5f);
    }
}
