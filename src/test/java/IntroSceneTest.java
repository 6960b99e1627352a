import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IntroSceneTest
{
    @Test
    void drawsTheMoonsAndTheOverlayRowsThenFadesToBlack(@TempDir Path dir) throws Exception
    {
        // The moons add blue; the overlay adds its green less its blue, 0x20, to each channel
        // of rows 100 to 199.
        TestStage stage = new TestStage(dir)
            .image("end_moln", 0x000040)
            .image("end_yode", 0x003010);
        IntroScene scene = new IntroScene(stage.applet, stage.surface, stage.timer,
            stage.tunnelEffect);

        stage.at(0.0f);
        scene.playIntro(0, 0.5f);

        int[] first = stage.firstFrame;
        assertEquals(0xff000000, first[50 * 512]);
        assertEquals(0xff202020, first[150 * 512]);
        assertTrue(Arrays.stream(first).anyMatch(pixel -> (pixel & 0xff) > (pixel >> 16 & 0xff)));

        // The last frame is faded all but to black.
        assertFalse(stage.shows(rgb -> (rgb & 0xf0f0f0) != 0));
    }
}
