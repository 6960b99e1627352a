/*
 * Checks Transform by setting rotation, position and scale arrays, calling update with a new
 * Matrix3x4, then pushing a Vertex through the resulting world matrix. The worked cases show that
 * angles use 1024 units per full turn.
 */
package syrorex.clip;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TransformTest {
    static FloatArray values(float... v) {
        FloatArray array = new FloatArray(v.length);
        System.arraycopy(v, 0, array.getValues(), 0, v.length);
        return array;
    }

    /**
     * Compares each transformed axis with its expected value to within 1e-5.
     */
    static void assertMoves(Transform transform, float x, float y, float z,
                            float tx, float ty, float tz) {
        Vertex vertex = new Vertex(x, y, z);
        transform.getWorldMatrix().transform(vertex);
        assertEquals(tx, vertex.transformedX, 1e-5f);
        assertEquals(ty, vertex.transformedY, 1e-5f);
        assertEquals(tz, vertex.transformedZ, 1e-5f);
    }

    @Test
    void zyxAnglesTurnInStepsOf1024AndFollowTheirArray() {
        Transform transform = new Transform();
        FloatArray angles = values(0, 256, 0);
        transform.setRotation(angles);
        transform.setPosition(values(10, 20, 30));
        transform.update(new Matrix3x4());
        // 256 is a quarter turn about y, sending x=1 to z=-1, so adding the position (10,20,30)
        // gives (10,20,29).
        assertMoves(transform, 1, 0, 0, 10, 20, 29);

        // This writes into the same array without calling setRotation again, and the next update
        // still sees it: 512 is a half turn, so x=1 becomes -1.
        angles.getValues()[1] = 512;
        transform.update(new Matrix3x4());
        assertMoves(transform, 1, 0, 0, 9, 20, 30);
    }

    @Test
    void axisAngleTurnsAboutTheAxis() {
        Transform transform = new Transform();
        transform.setRotation(values(0, 0, 1, 256));
        transform.update(new Matrix3x4());
        // Axis (0,0,1) with angle 256 turns x=1 to y=-1, and a point on the axis stays where it
        // is.
        assertMoves(transform, 1, 0, 0, 0, -1, 0);
        assertMoves(transform, 0, 0, 1, 0, 0, 1);
    }

    @Test
    void vectorRotationTurnsZTowardTheTarget() {
        Transform transform = new Transform();
        transform.setPosition(values(0, 0, 0));
        transform.setRotationVector(values(5, 0, 0));
        transform.update(new Matrix3x4());
        // Only the vector's direction counts here, since length 5 still maps unit z to unit x.
        assertMoves(transform, 0, 0, 1, 1, 0, 0);
    }

    @Test
    void childTakesThisWorldMatrixParentTheSameMatrixAndScaleSparesTranslation() {
        Transform transform = new Transform();
        Transform child = new Transform();
        Transform parent = new Transform();
        transform.setPosition(values(1, 0, 0));
        transform.setScale(2);
        child.setPosition(values(0, 2, 0));
        parent.setPosition(values(0, 0, 3));
        transform.setChild(child);
        transform.setParent(parent);

        transform.update(new Matrix3x4());

        // Scale 2 applied to x=1, plus position 1, gives 3, so the scale leaves the translation
        // alone.
        assertMoves(transform, 1, 0, 0, 3, 0, 0);
        // The child's position (0,2,0) is scaled by this transform to (0,4,0) and then shifted by
        // (1,0,0).
        assertMoves(child, 0, 0, 0, 1, 4, 0);
        // The parent receives only the matrix passed to update, so its own position is all that
        // moves it.
        assertMoves(parent, 0, 0, 0, 0, 0, 3);
    }
}
