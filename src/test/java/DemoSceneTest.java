/*
 * Builds a DemoScene on a TestStage whose images are flat colours in separate channel bands, so
 * each drawn layer can be told apart by its bits. The first test plays short spans at three clock
 * times and checks the stone colours, which text window carries the extra blue, and when red from
 * the flare appears. The second test deletes the cyl model and expects construction to fail with a
 * FileNotFoundException as the cause.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DemoSceneTest
{
    @Test
    void drawsTheStonesInTheCylinderTheTextWindowsAndAfterNineSecondsTheGlow(@TempDir Path dir)
        throws Exception
    {
        // The sky adds 0x10 blue, the text 0x40 blue, the flare 0x40 red.
        TestStage stage = new TestStage(dir)
            .image("vli_tun", 0x300000)
            .image("tun_drba", 0x003000)
            .image("int_back", 0x000010)
            .image("vli_gret", 0x000040)
            .image("vli_flar", 0x400000);
        DemoScene scene = new DemoScene(stage.applet, stage.surface, stage.timer,
            stage.tunnelEffect);

        // The first text window is at (10, 10) before 3 s, the second at (250, 200) to 4 s.
        stage.at(1.0f);
        // With the timer at 1.0, a span from 0 to 1.03 plays only the moment from 1.0 to 1.03 s.
        scene.animate(0, 1.03f);
        assertTrue(stage.shows(0x300010));
        assertTrue(stage.shows(0x003010));
        // Inside a text window the blue byte is the sky's 0x10 plus the text's 0x40, 0x50; outside
        // it stays 0x10.
        assertEquals(0x50, stage.pixel(20, 20) & 0xff);
        assertEquals(0x10, stage.pixel(300, 220) & 0xff);

        stage.at(3.5f);
        scene.animate(0, 3.53f);
        assertEquals(0x10, stage.pixel(20, 20) & 0xff);
        assertEquals(0x50, stage.pixel(300, 220) & 0xff);
        // No red byte reaches 0x40 yet, so the flare has not drawn; the red stones at 0x30 stay
        // below that bound.
        assertFalse(stage.shows(rgb -> rgb >> 16 >= 0x40));

        // The strips are extruded after 9 s and the flare glows where the offscreen surface
        // draws them.
        stage.at(9.0f);
        scene.animate(0, 9.5f);
        assertTrue(stage.shows(rgb -> rgb >> 16 >= 0x40));
    }

    @Test
    void aModelMissingFromTheCodeBaseFailsWithItsCause(@TempDir Path dir) throws Exception
    {
        TestStage stage = new TestStage(dir);
        // Removing the copied cyl model makes loading it in the constructor fail.
        Files.delete(dir.resolve("Models/cyl"));

        RuntimeException e = assertThrows(RuntimeException.class, () ->
            new DemoScene(stage.applet, stage.surface, stage.timer,
                stage.tunnelEffect));
        assertInstanceOf(FileNotFoundException.class, e.getCause());
    }
}
