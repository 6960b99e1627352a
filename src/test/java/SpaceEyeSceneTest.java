/*
 * Builds a SpaceEyeScene whose texture sheet has a different colour in each quadrant, over a sky
 * that adds 0x000800, then plays short spans at 5, 31 and 33 clock seconds. It checks that each
 * quadrant colour shows over the sky and follows the first cube's first vertex through the slide
 * after 30 s. It then checks that the glow adds red after 32 s. The second test deletes the cube
 * model and expects the constructor to fail with a FileNotFoundException as the cause.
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

class SpaceEyeSceneTest
{
    @Test
    void drawsTheEyeCubesAndCloudInTheSphereThenMovesTheCubesAndAddsTheGlow(@TempDir Path dir)
        throws Exception
    {
        // spe_txts quadrants: top left for the cloud (added), bottom left and right for the
        // eye's two textures, top right seen only on the cubes. The sky adds 0x000800.
        TestStage stage = new TestStage(dir)
            .image("spe_txts", (x, y) -> y < 128 ? (x < 128 ? 0x000040 : 0x404000)
                : (x < 128 ? 0x400000 : 0x004000))
            .image("spe_sphe", 0x000010)
            .image("spe_engi", 0x100000)
            .image("int_back", 0x000800);
        SpaceEyeScene scene = new SpaceEyeScene(stage.applet, stage.surface, stage.timer,
            stage.tunnelEffect);

        stage.at(5.0f);
        scene.runAnimation(0, 5.03f);
        // 0x000810 is the sky's 0x000800 with spe_sphe's 0x10 blue added.
        assertTrue(stage.shows(0x000810));
        assertTrue(stage.shows(0x400800));
        assertTrue(stage.shows(0x004800));
        assertTrue(stage.shows(0x404800));
        // 0x000850 adds the cloud quadrant's 0x40 blue on top of 0x000810.
        assertTrue(stage.shows(0x000850));
        assertEquals(-11.0f, scene.cubeOne.getVertex(0).x);

        // After 30 s the cubes slide 4 units a second; after 32 s the glow adds twice.
        stage.at(31.0f);
        scene.runAnimation(0, 31.03f);
        float x = scene.cubeOne.getVertex(0).x;
        // From -11 at 5 s, about one second of sliding at 4 units a second brings the vertex near
        // -15.
        assertTrue(x < -14.9f && x > -15.2f, "x " + x);
        assertTrue(stage.shows(0x000810));

        stage.at(33.0f);
        scene.runAnimation(0, 33.03f);
        // The glow adds 0x20 red to pixels that were 0x000810, so none keeps the old colour.
        assertTrue(stage.shows(0x200810));
        assertFalse(stage.shows(0x000810));
    }

    @Test
    void aModelMissingFromTheCodeBaseFailsWithItsCause(@TempDir Path dir) throws Exception
    {
        TestStage stage = new TestStage(dir);
        Files.delete(dir.resolve("Models/cube"));

        RuntimeException e = assertThrows(RuntimeException.class, () ->
            new SpaceEyeScene(stage.applet, stage.surface, stage.timer,
                stage.tunnelEffect));
        assertInstanceOf(FileNotFoundException.class, e.getCause());
    }
}
