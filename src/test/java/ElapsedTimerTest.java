/*
 * Checks that a negative elapsed time is reported as zero.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ElapsedTimerTest
{
    @Test
    void aClockSetBackReportsZero()
    {
        ElapsedTimer timer = new ElapsedTimer();
        timer.setElapsedSeconds(-10.0f);
        assertEquals(0.0f, timer.getElapsedSeconds());
    }
}
