/*
 * Runs TunnelEffect's additive and masked blends on a 64 by 32 surface filled with 0xff9000f8,
 * using a 65536-texel texture of 0x00801010 and an all-zero graduation table.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import syrorex.clip.Renderer;

class TunnelEffectTest
{
    Renderer surface = new Renderer(64, 32, 0);
    TunnelEffect effect = new TunnelEffect();
    int[] texture = new int[65536];
    int[] graduation = new int[256];

    TunnelEffectTest()
    {
        effect.setSurface(surface);
        Arrays.fill(texture, 0x00801010);
        Arrays.fill(surface.getPixels(), 0xff9000f8);
    }

    @Test
    void additiveBlendSaturatesEachChannelOnItsOwn()
    {
        effect.blendAdditive(texture, 0, 0, graduation);

        for (int pixel : surface.getPixels())
        {
            // Red 0x90 plus 0x80 clips to 0xff, green becomes 0x10, and blue 0xf8 plus 0x10 clips
            // to 0xff.
            assertEquals(0xffff10ff, pixel);
        }
    }

    @Test
    void maskedBlendAddsOnlyWhereTheMaskIsMinusOne()
    {
        int[] mask = new int[64 * 32];
        for (int i = 0; i < mask.length; i++)
        {
            // Even pixels get mask -1 and odd ones another value, so only the even pixels should
            // change.
            mask[i] = i % 2 == 0 ? -1 : 0xff0000ff;
        }

        effect.blendMasked(texture, 0, 0, graduation, mask);

        int[] pixels = surface.getPixels();
        for (int i = 0; i < pixels.length; i++)
        {
            assertEquals(i % 2 == 0 ? 0xffff10ff : 0xff9000f8, pixels[i]);
        }
    }
}
