/*
 * Plays a timed intro sequence. The constructor grabs six JPEG images from the applet's code base
 * into ARGB arrays, wraps four of them in textures and records fourteen script entries. Each entry
 * is a textured rectangle that moves, turns and changes depth between a start time and an end
 * time. Each frame, playIntro fills the 512×300 frame buffer with a scrolling background that has
 * one colour per row, and queues two triangles for every entry active at the current script time.
 * It then builds a 256-entry palette from summed sine waves and blends the sun image through it
 * with the tunnel effect before presenting. The one set of four vertices and two faces is
 * rewritten for every entry drawn.
 */
import java.applet.Applet;
import java.awt.Image;
import java.awt.image.PixelGrabber;

import syrorex.clip.Camera;
import syrorex.clip.Face;
import syrorex.clip.Renderer;
import syrorex.clip.Texture;
import syrorex.clip.Vertex;

/**
 * Does no timing of its own: every frame reads the loaned timer, and all drawing goes through the
 * loaned renderer and tunnel effect.
 */
class IntroScene2
{
    // things loaned to it
    
    Applet applet;
    Renderer renderer;
    /**
     * Read once per frame, and playIntro subtracts its start argument from getElapsedSeconds, so
     * start and end are on this timer's clock.
     */
    ElapsedTimer timer;
    /**
     * Used only for the additive blend of the sun image at the end of each frame.
     */
    TunnelEffect tunnelEffect;
    
    // textures
    
    int [] backgroundPixels = new int[256 * 300];
    int [] credPixels = new int[256 * 256];
    int [] deepPixels = new int[256 * 256];
    int [] iPixels = new int[256 * 256];
    /**
     * The sun image is never wrapped in a Texture; it goes straight to blendAdditive together with
     * the palette built each frame.
     */
    int [] sunPixels = new int[256 * 256];
    int [] symbPixels = new int[256 * 256];
    
    // camera
    
    Camera screen = new Camera(512, 300);
    
    // materials/polygons/vertices
    
    Texture credTexture = new Texture();
    Texture deepTexture = new Texture();
    Texture iTexture = new Texture();
    Texture symbTexture = new Texture();
    /**
     * The two faces share vertices B and C to form one rectangle.
     */
    Face firstTriangle = new Face();
    Face secondTriangle = new Face();
    /**
     * Corners of the entry being drawn: A top-left, B top-right, C bottom-left, D bottom-right,
     * matching the texture corners assigned in playIntro.
     */
    Vertex vertexA = new Vertex();
    Vertex vertexB = new Vertex();
    Vertex vertexC = new Vertex();
    Vertex vertexD = new Vertex();
    
    // actions
    
    Texture [] textures = new Texture [21];
    /**
     * Parallel arrays indexed by entry, with room for 21; times are in script units (elapsed
     * seconds times 1.115), and angles are in radians because they go to Math.cos and Math.sin.
     */
    float [] startX = new float[21];
    float [] startY = new float[21];
    float [] startZ = new float[21];
    float [] startTime = new float[21];
    float [] startAngle = new float[21];
    float [] endX = new float[21];
    float [] endY = new float[21];
    float [] endZ = new float[21];
    float [] endTime = new float[21];
    float [] endAngle = new float[21];
    /**
     * Texture rectangle in texels; width and height also set the rectangle's size in world units,
     * since the corners sit half of each away from the centre.
     */
    float [] texX = new float[21];
    float [] texY = new float[21];
    float [] width = new float[21];
    float [] height = new float[21];
    /**
     * Count of filled entries and the next free index; only addSprite increases it.
     */
    int entryCount = 0;
    
    // IntroScene2 ()
    //
    // IntroScene2 constructor does the following:
    //
    //     - loads its images and textures
    //     - sets up the action script
    
    public IntroScene2
    (
        Applet applet,
        Renderer renderer,
        ElapsedTimer timer,
        TunnelEffect tunnelEffect
    )
    {
        this.renderer = renderer;
        this.applet = applet;
        this.timer = timer;
        this.tunnelEffect = tunnelEffect;
        
        // getImage returns at once, but loadImagePixels waits in PixelGrabber, so each array is
        // filled before the next line runs.
        loadImagePixels(applet.getImage(applet.getCodeBase(),
            "Images/int_back.jpg"), backgroundPixels, 256, 300);
        loadImagePixels(applet.getImage(applet.getCodeBase(),
            "Images/int_cred.jpg"), credPixels, 256, 256);
        loadImagePixels(applet.getImage(applet.getCodeBase(),
            "Images/int_deep.jpg"), deepPixels, 256, 256);
        loadImagePixels(applet.getImage(applet.getCodeBase(),
            "Images/int_i.jpg"), iPixels, 256, 256);
        loadImagePixels(applet.getImage(applet.getCodeBase(),
            "Images/int_sun.jpg"), sunPixels, 256, 256);
        loadImagePixels(applet.getImage(applet.getCodeBase(),
            "Images/int_symb.jpg"), symbPixels, 256, 256);
        
        // Only the four sprite images become textures; the background and sun arrays are read
        // directly in playIntro.
        credTexture.setOpaquePixels(credPixels, 1);
        deepTexture.setOpaquePixels(deepPixels, 1);
        iTexture.setOpaquePixels(iPixels, 1);
        symbTexture.setOpaquePixels(symbPixels, 1);
        
        // At t=7 this entry's timeScale is 0.5, which puts it at (0,-225,475) with angle -0.5. The
        // deep entries read strips at texY 0, 61, 122 and 183.
        addSprite(deepTexture, 0.0f, -500.0f, 900.0f, 2.0f, -1.0f,
            0.0f, 50.0f, 50.0f, 12.0f, 0.0f, 11.0f, 0.0f, 233.9f, 60.9f);
        
        addSprite(symbTexture, 0.0f, -450.0f, 900.0f, 8.0f, -1.4f,
            30.0f, 40.0f, 20.0f, 15.0f, 4.0f, 182.0f, 23.0f, 42.0f, 53.0f);
        
        addSprite(deepTexture, 0.0f, -500.0f, 900.0f, 9.0f, -1.0f,
            0.0f, 50.0f, 50.0f, 19.0f, 0.0f, 11.0f, 61.0f, 233.9f, 60.9f);
        
        // The two cred entries are centred 255 units apart in x, about one strip width of 255.9,
        // so they lie side by side while scrolling from y 200 to -200 at depth 305.
        addSprite(credTexture, -128.0f, 200.0f, 305.0f, 5.0f, 0.0f,
            -128.0f, -200.0f, 305.0f, 18.0f, 0.0f, 0.0f, 0.0f, 255.9f, 63.9f);
            
        addSprite(credTexture, 127.0f, 200.0f, 305.0f, 5.0f, 0.0f,
            127.0f, -200.0f, 305.0f, 18.0f, 0.0f, 0.0f, 64.0f, 255.9f, 63.9f);
        
        addSprite(symbTexture, 0.0f, -450.0f, 900.0f, 17.0f, 0.0f,
            70.0f, 40.0f, 20.0f, 26.0f, 7.0f, 4.0f, 25.0f, 133.0f, 55.0f);
        
        addSprite(deepTexture, 0.0f, -500.0f, 900.0f, 16.0f, -3.0f,
            0.0f, 50.0f, 50.0f, 26.0f, 0.0f, 11.0f, 122.0f, 233.9f, 60.9f);
        
        addSprite(credTexture, -128.0f, 200.0f, 305.0f, 18.0f, 0.0f,
            -128.0f, -200.0f, 305.0f, 31.0f, 0.0f, 0.0f, 128.0f, 255.9f, 63.9f);

        addSprite(symbTexture, 0.0f, -450.0f, 900.0f, 24.0f, 1.0f,
            -30.0f, 10.0f, 20.0f, 32.0f, 5.0f, 7.0f, 95.0f, 48.0f, 53.0f);

        addSprite(symbTexture, 0.0f, -450.0f, 900.0f, 28.0f, 1.0f,
            -30.0f, 10.0f, 20.0f, 36.0f, -3.0f, 55.0f, 93.0f, 51.0f, 57.0f);

        addSprite(deepTexture, 0.0f, -500.0f, 900.0f, 23.0f, 0.8f,
            0.0f, 50.0f, 50.0f, 33.0f, 0.0f, 11.0f, 183.0f, 233.9f, 60.9f);

        addSprite(symbTexture, 0.0f, -450.0f, 900.0f, 31.0f, 0.0f,
            80.0f, 10.0f, 20.0f, 39.0f, 4.0f, 173.0f, 164.0f, 79.0f, 57.0f);
        
        // The next entry takes over from (0,0,200) at t=35; at exactly t=35 both are drawn,
        // because the time checks are inclusive.
        addSprite(iTexture, 0.0f, -900.0f, 1800.0f, 0.0f, 3.0f,
            0.0f, 0.0f, 200.0f, 35.0f, 0.0f, 0.0f, 0.0f, 255.9f, 255.9f);
        
        addSprite(iTexture, 0.0f, 0.0f, 200.0f, 35.0f, 0.0f,
            0.0f, 0.0f, 152.0f, 45.0f, 0.0f, 0.0f, 0.0f, 255.9f, 255.9f);
    }
    
    // playIntro (start, end)
    //
    // playIntro() will play the intro from 'start' until 'end' on the
    // timer and return when it ends.
    
    public void playIntro
    (
        float start,
        float end
    )
    {
        float elapsed;
        int [] frameBuffer;
        int row;
        int column;
        int leftPixel;
        int rightPixel;
        int rowColor;
        float textureScroll;
        float textureFraction;
        int rowOffset;
        int nextPixel;
        int[] sunPalette = new int [256];
        int i0;
        int backgroundIndex;
        float timeScale;
        float timeAngle;
        float sineWave;
        int entry;
        float sx;
        float sy;
        float sz;
        float angle;
        float tu;
        float tv;
        float tw;
        float th;
        float cx;
        float cy;
        float cosine;
        float sine;
        float fadeLevel;
        float flashFactor;
        float phase;
        float t;
        
        // Set once per call: CULL_NONE, DEPTH_OFF passed to setFillColor, and direct sort mode.
        renderer.setCullMode(Renderer.CULL_NONE);
        renderer.setFillColor(Renderer.DEPTH_OFF);
        renderer.setSortMode(Renderer.MODE_DIRECT);
        
        screen.setFieldOfView(80.0f);
        renderer.setCamera(screen);
        // There is no wait between frames, so they are drawn as fast as the renderer returns.
        while (true)
        {
            elapsed = timer.getElapsedSeconds() - start;
            if (elapsed >= (end - start))
                break;
            
            // The background loop writes 300 rows of 512 pixels, so each frame starts from a fully
            // overwritten buffer of the camera's size.
            frameBuffer = renderer.getPixels();
            
            // Masking milliseconds to 0..16383 and dividing by 64 gives a scroll of 0..255.98
            // columns that repeats every 16.384 s; e.g. elapsed 1.5 gives 23.4375, so rowOffset 23
            // and fraction 0.4375.
            textureScroll = ((int) (elapsed * 1000.0f) & 0x3fff) / 64.0f;
            textureFraction = textureScroll - (int) textureScroll;
            rowOffset = (int) textureScroll;
            
            // each row of the background is filled with one color, blended
            // between two neighbouring pixels of the scrolling source column
            nextPixel = 0;
            backgroundIndex = 0;
            for (row=0; row<300; row++)
            {
                leftPixel = backgroundPixels [backgroundIndex + rowOffset];
                // The & 0xff wraps the neighbour, so at rowOffset 255 it reads column 0 of the
                // same row, not the next row.
                rightPixel = backgroundPixels [backgroundIndex + ((rowOffset+1) & 0xff)];
                // Each channel is blended in its own bit position and masked back; adding
                // -16777216 (0xFF000000) sets the alpha byte, which the masked channels leave
                // zero.
                rowColor = ((int) ((leftPixel & 0xff) * (1.0f - textureFraction) + (rightPixel & 0xff) * textureFraction) & 0xff)
                    + ((int) ((leftPixel & 0xff00) * (1.0f - textureFraction) + (rightPixel & 0xff00) * textureFraction) & 0xff00)
                    + ((int) ((leftPixel & 0xff0000) * (1.0f - textureFraction) + (rightPixel & 0xff0000) * textureFraction) & 0xff0000)
                    - 16777216;
                backgroundIndex += 256;
                for (column=0; column<512; column++)
                    frameBuffer [nextPixel++] = rowColor;
            }
            
            // Script times run 1.115 times faster than timer seconds, so entry times are compared
            // with t, not with elapsed.
            t = elapsed * 1.115f;
            for (entry=0; entry<entryCount; entry++)
            {
                // Both bounds are inclusive; an entry needs endTime greater than startTime,
                // because their difference divides timeScale.
                if (t < startTime [entry]) continue;
                if (t > endTime [entry]) continue;
                
                // timeScale runs from 0 at startTime to 1 at endTime, interpolating position and
                // angle linearly.
                timeScale = (t - startTime [entry]) / (endTime [entry] - startTime [entry]);
                
                sx = startX [entry] + (endX [entry] - startX [entry]) * timeScale;
                sy = startY [entry] + (endY [entry] - startY [entry]) * timeScale;
                sz = startZ [entry] + (endZ [entry] - startZ [entry]) * timeScale;
                angle = startAngle [entry] + (endAngle [entry] - startAngle [entry]) * timeScale;
                
                tu = texX [entry];
                tv = texY [entry];
                tw = width [entry];
                th = height [entry];
                cx = tw / 2.0f;
                cy = th / 2.0f;
                
                cosine = (float) Math.cos(angle);
                sine = (float) Math.sin(angle);
                
                // Each corner is the centre plus a half-size offset (dx,dy) turned to (dx*cos +
                // dy*sin, dy*cos - dx*sin); at angle 0, A is (sx-cx, sy-cy) and D is (sx+cx,
                // sy+cy). The values go straight into the transformed coordinates.
                vertexA.transformedX = sx - cx * cosine - cy * sine;
                vertexA.transformedY = sy - cy * cosine + cx * sine;
                vertexA.transformedZ = sz;
                
                vertexB.transformedX = sx + cx * cosine - cy * sine;
                vertexB.transformedY = sy - cy * cosine - cx * sine;
                vertexB.transformedZ = sz;
                
                vertexC.transformedX = sx - cx * cosine + cy * sine;
                vertexC.transformedY = sy + cy * cosine + cx * sine;
                vertexC.transformedZ = sz;
                
                vertexD.transformedX = sx + cx * cosine + cy * sine;
                vertexD.transformedY = sy + cy * cosine - cx * sine;
                vertexD.transformedZ = sz;
                        
                // Both faces use the entry's texture, whose wrap mode is set to repeat on every
                // draw.
                firstTriangle.texture = textures [entry];
                secondTriangle.texture = textures [entry];
                firstTriangle.texture.setWrapMode(Texture.MODE_REPEAT);
                secondTriangle.texture.setWrapMode(Texture.MODE_REPEAT);
                
                // Triangle A,B,C maps to texture corners (tu,tv), (tu+tw,tv) and (tu,tv+th).
                firstTriangle.vertexA = vertexA;
                firstTriangle.vertexB = vertexB;
                firstTriangle.vertexC = vertexC;
                
                firstTriangle.u1 = tu;
                firstTriangle.v1 = tv;
                
                firstTriangle.u2 = tu + tw;
                firstTriangle.v2 = tv;
                
                firstTriangle.u3 = tu;
                firstTriangle.v3 = tv + th;
                
                // Triangle B,D,C covers the other half of the rectangle, sharing edge B–C.
                secondTriangle.vertexA = vertexB;
                secondTriangle.vertexB = vertexD;
                secondTriangle.vertexC = vertexC;
                
                secondTriangle.u1 = tu + tw;
                secondTriangle.v1 = tv;
                
                secondTriangle.u2 = tu + tw;
                secondTriangle.v2 = tv + th;
                
                secondTriangle.u3 = tu;
                secondTriangle.v3 = tv + th;
                
                firstTriangle.next = null;
                secondTriangle.next = null;
                renderer.queuePolygon(firstTriangle);
                renderer.queuePolygon(secondTriangle);
            }
            
            // Fade-in uses script time t, and fade-out uses elapsed seconds: t=1.5 gives fadeLevel
            // 0.5, and in a 45 s window elapsed 43.5 also gives 0.5. The fade-out check runs
            // second, so it wins where the two overlap.
            fadeLevel = 1.0f;
            flashFactor = 0;
            if (t < 3.0f)
                fadeLevel = 1.0f - (3.0f - t) / 3.0f;
            if (elapsed > (end - start - 3.0f))
                fadeLevel = 1.0f - (elapsed - (end - start - 3.0f)) / 3.0f;
            
            for (i0=0; i0<256; i0++)
            {
                // Index i maps to an angle in 0..2π; every frequency is a whole number, so the
                // pattern repeats exactly over the 256 entries.
                timeAngle = 3.14159f * i0 / 128.0f;
                // phase depends only on t, and each term drifts at its own multiple of it, so the
                // palette shifts shape over time.
                phase = t * 0.300000f;
                
                sineWave = (float) ((Math.sin(timeAngle * 13 + phase * 1.5f) * 6.8f
                    + Math.cos(timeAngle * 17 - phase * 1.1f) * 12.9f
                    + Math.cos(timeAngle * 4 + phase * 1.2f) * 2.2f
                    + Math.sin(timeAngle * 9 + phase * 1.6f) * 9.5f
                    + Math.sin(timeAngle * 6 + phase * 1.4f) * 5.7f
                    + Math.sin(timeAngle * 11 + phase * 0.9f) * 15.3f) * 2.4f + 128.0);
                
                // The summed amplitudes are 52.4, times 2.4 is 125.76, so the wave lies in about
                // 2.2..253.8. Squaring and dividing by 340 maps that to about 0..189.4. As
                // fadeLevel falls to 0 the value moves toward 255.
                sineWave = fadeLevel * sineWave * sineWave / 340.0f + 255 * (1.0f - fadeLevel);
                // Clamping keeps each entry in 0..255.
                if (sineWave < 0.0f)
                    sineWave = 0.0f;
                if (sineWave > 255.0f)
                    sineWave = 255.0f;
                
                sunPalette [i0] = (int) sineWave;
            }
            
            // The vertical position moves from -150 at fadeLevel 0 to -212 at fadeLevel 1.
            tunnelEffect.blendAdditive(sunPixels, 0, -150 - (int) (62.0f * fadeLevel), sunPalette);
            // present comes last in each frame, after the background, the queued entries and the
            // sun blend.
            renderer.present();
        }
    }
    
    // loadImagePixels (image, pixels, width, height)
    //
    // loadImagePixels copies the pixels of an image loaded by the Applet
    // into the given array. Returns when done.
    
    private void loadImagePixels
    (
        Image image,
        int [] pixels,
        int width,
        int height
    )
    {
        PixelGrabber grabber;
        
        // The scan size equals width, so pixel (x,y) lands at y*width + x, and the array must hold
        // width*height values.
        grabber = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);        
        try
        {
            // grabPixels waits until the image is delivered; its boolean result is not used, and
            // pixels that are not delivered keep their previous values, which are zeros for new
            // arrays.
            grabber.grabPixels();
        }
        catch (InterruptedException ignored)
        {
            // An interrupt only prints a message, and the constructor goes on with whatever the
            // array holds.
            System.out.println("[error] when grabbing pixels");
        }
    }
    
    // addSprite (textureName, startX, startY, startZ, startTime,
    //            startAngle, endX, endY, endZ, endTime, endAngle,
    //            texX, texY, width, height)
    //
    // addSprite() adds a textured quad (sprite) to the action script.
    // Makes copies of all the parameter values except 'textureName'.
    // Textures are referenced directly.
    
    private void addSprite
    (
        Texture textureName,
        float startX,
        float startY,
        float startZ,
        float startTime,
        float startAngle,
        float endX,
        float endY,
        float endZ,
        float endTime,
        float endAngle,
        float texX,
        float texY,
        float width,
        float height
    )
    {
        int index;
        
        // Writes at entryCount and then increments it; with room for 21 entries, a 22nd call
        // throws ArrayIndexOutOfBoundsException before entryCount changes. Entries are drawn in
        // the order they are added.
        index = this.entryCount;
        this.textures [index] = textureName;
        this.startX [index] = startX;
        this.startY [index] = startY;
        this.startZ [index] = startZ;
        this.startTime [index] = startTime;
        this.startAngle [index] = startAngle;
        this.endX [index] = endX;
        this.endY [index] = endY;
        this.endZ [index] = endZ;
        this.endTime [index] = endTime;
        this.endAngle [index] = endAngle;
        this.texX [index] = texX;
        this.texY [index] = texY;
        this.width [index] = width;
        this.height [index] = height;
        this.entryCount += 1;
    }
}
