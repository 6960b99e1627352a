import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TunnelSceneTest
{
    @Test
    void drawsTheTunnelCutByTheWaterPyramidTheDroneAndTheFadeIn(@TempDir Path dir)
        throws Exception
    {
        // The tunnel and the drone have no blue; the water and the fade add blue. The walls
        // show their left half, red, unless the pyramid shifts them to the green right half.
        TestStage stage = new TestStage(dir)
            .image("tun_rw", (x, y) -> x < 128 ? 0x600000 : 0x006000)
            .image("tun_f", 0x202000)
            .image("tun_drba", 0xa0a000)
            .image("tun_drey", 0xa00000)
            .image("tun_volu", 0x000040)
            .image("int_sun", (x, y) -> x & 0xff);
        TunnelScene scene = new TunnelScene(stage.applet, stage.surface, stage.timer,
            stage.tunnelEffect);

        // The fade-in adds the sun's column picked by a table that falls toward 0 by track
        // second 2 (clock second 1.63).
        stage.at(0.0f);
        scene.renderFrames(0, 0.03f);
        assertFalse(stage.shows(rgb -> (rgb & 0xff) < 0xe0));
        stage.at(1.0f);
        scene.renderFrames(0, 1.03f);
        assertFalse(stage.shows(rgb -> (rgb & 0xff) == 0 || (rgb & 0xff) > 0x60));

        // Track second 14.76: the light track is off, so neither water nor shifted walls.
        stage.at(12.0f);
        scene.renderFrames(0, 12.03f);
        assertTrue(stage.shows(0x600000));
        assertTrue(stage.shows(0xa0a000));
        assertFalse(stage.shows(rgb -> (rgb & 0xff) != 0 || rgb == 0x006000));

        // Track second 17.22: on, so the water adds its blue everywhere and the walls inside
        // the pyramid are shifted.
        stage.at(14.0f);
        scene.renderFrames(0, 14.03f);
        assertTrue(stage.shows(0x600040));
        assertTrue(stage.shows(0x006040));
        assertTrue(stage.shows(0xa0a040));
        assertFalse(stage.shows(rgb -> (rgb & 0xff) != 0x40));
    }
}
