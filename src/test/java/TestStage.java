import java.applet.Applet;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.IntBinaryOperator;
import java.util.function.IntPredicate;

import javax.imageio.ImageIO;

import syrorex.clip.Renderer;

/**
 * What the start hands each part: an applet whose code base holds the shipped placeholder models
 * and the images a test makes, the main surface, the timer and the tunnel effect.
 */
class TestStage
{
    File codeBase;
    Applet applet;
    int frames;
    int[] firstFrame;
    Renderer surface = new Renderer(512, 300, 0)
    {
        public void present()
        {
            if (frames++ == 0)
            {
                firstFrame = getPixels().clone();
            }
        }
    };
    ElapsedTimer timer = new ElapsedTimer();
    TunnelEffect tunnelEffect = new TunnelEffect();

    TestStage(Path dir) throws Exception
    {
        codeBase = dir.toFile();
        Files.createDirectories(dir.resolve("Images"));
        Files.createDirectories(dir.resolve("Models"));
        for (File model : new File("web/Models").listFiles())
        {
            Files.copy(model.toPath(), dir.resolve("Models").resolve(model.getName()));
        }
        applet = TestHost.host(new Applet(), codeBase);
        tunnelEffect.setSurface(surface);
    }

    /**
     * Writes Images/NAME.jpg, 512 x 400, with the RGB colour rgb(x, y) at each pixel. It is
     * stored as PNG, which the image loader reads whatever the name, so colours stay exact.
     */
    TestStage image(String name, IntBinaryOperator rgb) throws Exception
    {
        BufferedImage image = new BufferedImage(512, 400, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 400; y++)
        {
            for (int x = 0; x < 512; x++)
            {
                image.setRGB(x, y, rgb.applyAsInt(x, y));
            }
        }
        ImageIO.write(image, "png", Paths.get(codeBase.getPath(), "Images", name + ".jpg").toFile());
        return this;
    }

    TestStage image(String name, int rgb) throws Exception
    {
        return image(name, (x, y) -> rgb);
    }

    /** Sets the timer so that a part started at 0 begins at time from. */
    void at(float from)
    {
        timer.setElapsedSeconds(from);
    }

    int pixel(int x, int y)
    {
        return surface.getPixels()[y * 512 + x] & 0xffffff;
    }

    boolean shows(IntPredicate rgb)
    {
        for (int pixel : surface.getPixels())
        {
            if (rgb.test(pixel & 0xffffff))
            {
                return true;
            }
        }
        return false;
    }

    boolean shows(int rgb)
    {
        return shows(pixel -> pixel == rgb);
    }
}
