/*
 * Draws a hand-made 256 by 300 sky onto a surface and checks the additive blend. Each sky row is
 * blended between two neighbouring columns that scroll 15.625 a second. The result is added along
 * the whole surface row, each channel saturating, and the columns wrap from 255 to 0.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import syrorex.clip.Renderer;

class SkyBackgroundTest
{
    @Test
    void addsEachRowBlendedBetweenTwoColumnsThatScrollAndWrap()
    {
        Renderer surface = new Renderer(512, 300, 0);
        int[] pixels = surface.getPixels();
        for (int x = 0; x < 512; x++)
        {
            pixels[512 + x] = 0xfff00000;
        }
        int[] sky = new int[256 * 300];
        sky[16] = 0x000080;
        sky[256 + 15] = 0x100000;
        sky[256 + 16] = 0x300000;
        sky[512] = 0x000040;
        SkyBackground background = new SkyBackground(surface);
        background.setPixels(sky);

        // At 1 s the rows blend columns 15 and 16, weighing 16 by 0.625.
        background.drawBackground(1.0f);
        assertEquals(0xff000050, pixels[0]);
        assertEquals(0xff000050, pixels[511]);
        // Row 1 blends red 0x10 and 0x30 to 0x24, and added to 0xf0 it clips at 0xff.
        assertEquals(0xffff0000, pixels[512 + 300]);
        assertEquals(0xff000000, pixels[1024]);

        // At 16.375 s column 255 blends with column 0, weighing it by 0.859375.
        background.drawBackground(16.375f);
        // At 16.375 s the blend reaches 255.859375, and 0x40 times 0.859375 is 0x37.
        assertEquals(0xff000037, pixels[1024 + 100]);
    }
}
