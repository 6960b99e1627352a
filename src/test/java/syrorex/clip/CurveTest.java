/*
 * Exercises the linear InterpolatedFloatArray and SplineCurve through a helper that sets the
 * parameter and reads the first value. It covers values between keys, held end keys, keys of the
 * wrong width, point removal and curves with no keys.
 */
package syrorex.clip;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CurveTest {
    static float at(Curve curve, float t) {
        curve.setParameter(t);
        return curve.getValues()[0];
    }

    @Test
    void linearValuesLieBetweenKeysAndHoldTheEndKeys() {
        InterpolatedFloatArray track = new InterpolatedFloatArray(1);
        track.addPoint1(0, 0);
        track.addPoint1(10, 2);
        track.addPoint1(4, 4);

        // addPoint1 takes the value, then the time: at 1 the track is midway between 0 at time 0
        // and 10 at time 2, and at 3 it is midway between 10 and 4.
        assertEquals(5.0f, at(track, 1));
        assertEquals(7.0f, at(track, 3));
        assertEquals(0.0f, at(track, -1));
        assertEquals(4.0f, at(track, 9));
    }

    @Test
    void splineFollowsKeysOnALineAndHoldsTheLastKey() {
        SplineCurve path = new SplineCurve(3);
        for (int i = 0; i < 5; i++) {
            path.addPoint3(i, 2 * i, 5, i);
        }

        // With keys (i, 2i, 5) at time i on a straight line, the spline at 2.5 gives 2.5, 5 and 5.
        path.setParameter(2.5f);
        float[] values = path.getValues();
        assertEquals(2.5f, values[0], 1e-5f);
        assertEquals(5.0f, values[1], 1e-5f);
        assertEquals(5.0f, values[2], 1e-5f);
        assertEquals(4.0f, at(path, 7), 1e-5f);
    }

    @Test
    void keysOfTheWrongCountAreIgnoredAndRemovePointKeepsTheRest() {
        InterpolatedFloatArray track = new InterpolatedFloatArray(1);
        track.addPoint1(0, 0);
        track.addPoint3(1, 2, 3, 1);
        track.addPoint2(1, 2, 1);
        track.addPoint1(10, 2);
        track.addPoint1(4, 4);
        // Keys of three or two values are ignored by a one-value track, so only the three
        // addPoint1 keys count.
        assertEquals(3, track.getPointCount());

        // Index 3 is past the last of three keys, so nothing is removed.
        track.removePoint(3);
        assertEquals(3, track.getPointCount());

        track.removePoint(1);
        assertEquals(2, track.getPointCount());
        // With the key at time 2 gone, time 2 lies midway between 0 at time 0 and 4 at time 4.
        assertEquals(2.0f, at(track, 2));

        track.removePoint(0);
        assertEquals(1, track.getPointCount());
        assertEquals(4.0f, at(track, 0));
    }

    @Test
    void splineBeforeAndAtItsFirstKeyStartsTheFirstSpan() {
        SplineCurve path = new SplineCurve(3);
        path.addPoint3(0, 0, 0, 2);
        path.addPoint3(6, 0, 0, 3);
        path.addPoint3(6, 0, 0, 4);

        // Although the first key's value is 0, the value at and before its time 2 is 1.0, and it
        // stays close to 1.0 just after.
        assertEquals(1.0f, at(path, 2), 1e-5f);
        assertEquals(1.0f, at(path, 1), 1e-5f);
        assertEquals(1.0f, at(path, 2.0001f), 1e-3f);
    }

    @Test
    void curvesWithNoKeysKeepTheirValues() {
        assertEquals(0.0f, at(new InterpolatedFloatArray(1), 1));
        assertEquals(0.0f, at(new SplineCurve(3), 1));
    }
}
