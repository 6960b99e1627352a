import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WireSceneTest
{
    @Test
    void drawsTheDroneOverTheBackPlaneScrollingDownItsRows(@TempDir Path dir) throws Exception
    {
        // Each back plane row holds its number in red and green; the drone adds blue.
        TestStage stage = new TestStage(dir)
            .image("wir_back", (x, y) -> y << 8)
            .image("wir_tri", 0x000080);
        WireScene scene = new WireScene(stage.applet, stage.surface, stage.timer,
            stage.tunnelEffect);

        stage.at(0.0f);
        scene.playWireScene(0, 0.3f);

        // The 300-row window starts at row 0 and moves down toward row 99.
        assertTrue((stage.firstFrame[0] >> 8 & 0xffff) <= 5);
        int last = stage.pixel(0, 0) >> 8;
        assertTrue(last >= 90 && last <= 98, "last " + last);
        assertEquals(last + 299, stage.pixel(0, 299) >> 8);
        assertTrue(stage.shows(rgb -> (rgb & 0xff) == 0x80));
    }
}
