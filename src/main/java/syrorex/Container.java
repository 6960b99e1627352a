package syrorex;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;

/**
 * The frame surface: width by height ARGB pixels that present() shows on screen. The alpha byte
 * is not shown, so a pixel cleared to 0 shows black rather than what lies behind.
 */
public class Container extends Canvas
{
    protected int[] pixels;
    protected int width;
    protected int height;

    private MemoryImageSource source;
    private Image image;

    public Container(int w, int h, int depth)
    {
        width = w;
        height = h;
        pixels = new int[w * h];

        source = new MemoryImageSource(w, h,
            new DirectColorModel(24, 0xff0000, 0x00ff00, 0x0000ff), pixels, 0, w);
        source.setAnimated(true);
        image = createImage(source);
    }

    public int[] getPixels()
    {
        return pixels;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    /**
     * Shows the pixels as they are now; a surface that is not on screen shows nothing.
     */
    public void present()
    {
        source.newPixels();

        Graphics g = getGraphics();
        if (g != null)
        {
            g.drawImage(image, 0, 0, null);
            g.dispose();
        }
    }
}
