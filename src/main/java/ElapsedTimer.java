/**
 * Keeps track of elapsed time in seconds.
 */
public class ElapsedTimer {

    /**
     * Wall-clock millisecond at which elapsed time reads zero; it stays 0 until setElapsedSeconds
     * runs.
     */
    private long startMillis;

    public float getElapsedSeconds() {
        float elapsed = System.currentTimeMillis() - startMillis;
        // A start later than now reads as zero; otherwise 2500 ms returns 2.5.
        if (elapsed < 0f) {
            elapsed = 0f;
        }
        return elapsed * 0.001f;
    }

    public void setElapsedSeconds(float elapsed) {
        // Backdates the start so the timer reads the given value now; 1.5 gives now minus 1500 ms,
        // and the cast drops fractions of a millisecond.
        startMillis = System.currentTimeMillis() -
            (long) (elapsed * 1000f);
    }
}
