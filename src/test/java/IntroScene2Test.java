import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IntroScene2Test
{
    @Test
    void drawsTheScrollingSkyRowsTheSpritesInTheirTimesAndTheSunGlow(@TempDir Path dir)
        throws Exception
    {
        // Sky rows in red, sky columns in blue, the sun in green, and only the credits sprites
        // drawn (the others are black): they add 0x80 green.
        TestStage stage = new TestStage(dir)
            .image("int_back", (x, y) -> (y & 0xff) << 16 | (x & 0xff))
            .image("int_sun", 0x002000)
            .image("int_cred", 0x008000);
        IntroScene2 scene = new IntroScene2(stage.applet, stage.surface, stage.timer,
            stage.tunnelEffect);

        // At 2 s no credits sprite is on; the sky scrolls 1000 / 64 columns a second.
        stage.at(2.0f);
        scene.playIntro(0, 2.03f);
        for (int y = 0; y < 300; y += 50)
        {
            assertEquals(stage.pixel(0, y), stage.pixel(511, y));
            assertEquals((y & 0xff) << 16 | 0x002000, stage.pixel(0, y) & 0xffff00);
        }
        int column = stage.pixel(0, 0) & 0xff;
        assertTrue(column >= 31 && column <= 32, "column " + column);
        assertFalse(stage.shows(rgb -> (rgb & 0xff00) != 0x2000));

        // The first credits run from script time 5 to 18, the last ends at 31.
        stage.at(10.0f);
        scene.playIntro(0, 10.03f);
        assertTrue(stage.shows(rgb -> (rgb & 0xff00) == 0xa000));

        stage.at(29.0f);
        scene.playIntro(0, 29.03f);
        assertFalse(stage.shows(rgb -> (rgb & 0xff00) != 0x2000));
    }
}
