/*
 * Hosts a DemoApplet on the web folder and checks that init adds the 512-wide surface as its first
 * component. It then plays the first part from 0 to 0.2 s and checks that the first and last frame
 * pixels match, are opaque and are not black.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;

import org.junit.jupiter.api.Test;

class DemoAppletTest
{
    @Test
    void initShowsTheSurfaceAndPlayingPutsFramesOnIt() throws Exception
    {
        DemoApplet applet = TestHost.host(new DemoApplet(), new File("web"));
        applet.init();

        assertSame(applet.surface, applet.getComponent(0));
        assertEquals(512, applet.surface.getWidth());

        applet.timer.setElapsedSeconds(0);
        applet.introScene2.playIntro(0, 0.2f);

        // The placeholder sky rows, with the placeholder sun glow added, fill the frame.
        int[] pixels = applet.surface.getPixels();
        assertEquals(pixels[0], pixels[512 * 300 - 1]);
        // The top byte must be fully set, and the low 24 bits must be non-zero, so the pixel was
        // drawn rather than left at 0.
        assertEquals(0xff000000, pixels[0] & 0xff000000);
        assertEquals(true, (pixels[0] & 0xffffff) != 0);
    }
}
