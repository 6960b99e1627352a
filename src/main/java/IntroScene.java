/*
 * Draws an intro scene of 60 textured squares circling the screen centre while spinning, blends a
 * 512x100 overlay into the middle band of the frame, and fades everything toward black near the
 * end. The constructor gives each square random spin, orbit speed, phase, radius and texture
 * quadrant, then loads the two images. playIntro sets up the renderer and loops until the timer
 * passes endTime. Each frame it reuses the same four vertices and two faces for every square, then
 * post-processes the returned frame buffer in place before presenting it.
 */
import java.applet.Applet;
import java.awt.Image;
import java.awt.image.PixelGrabber;

import syrorex.clip.Camera;
import syrorex.clip.Face;
import syrorex.clip.Renderer;
import syrorex.clip.Texture;
import syrorex.clip.Vertex;

class IntroScene
{
    Applet applet;
    Renderer renderer;
    ElapsedTimer timer;
    TunnelEffect tunnelEffect;
    // moon objects
    Face firstTriangle = new Face();
    Face secondTriangle = new Face();
    Vertex vertexA = new Vertex();
    Vertex vertexB = new Vertex();
    Vertex vertexC = new Vertex();
    Vertex vertexD = new Vertex();
    // images
    int[] moonPixels = new int[256*256];
    int[] yodePixels = new int[512*300];
    int[] scratchPixels;
    // camera and texture
    Camera camera = new Camera(512, 300);
    Texture texture = new Texture();
    // spinning and moving moon data
    float[] spinSpeed = new float[100];
    float[] driftSpeed = new float[100];
    float[] phaseOffset = new float[100];
    float[] radius = new float[100];
    float[] originX = new float[100];
    float[] originY = new float[100];

    /**
     * Create the intro object
     */
    public IntroScene(Applet applet, Renderer renderer, ElapsedTimer timer,
        TunnelEffect tunnelEffect)
    {
        // initialize
        this.renderer = renderer;
        this.applet = applet;
        this.timer = timer;
        this.tunnelEffect = tunnelEffect;

        // set up texture
        texture.setOpaquePixels(moonPixels, 1);
        texture.setWrapMode(Texture.MODE_REPEAT);

        // and polygons
        firstTriangle.texture = texture;
        secondTriangle.texture = texture;

        // construct spinny moon data
        for (int i = 0; i < 100; i += 1)
        {
            // Spin rate in radians per second, in [-1.5, 1.5), because animationTime equals
            // elapsed seconds.
            spinSpeed[i] = (float)Math.random() * 3.0f - 1.5f;
            driftSpeed[i] = (float)Math.random() - .5f;
            // Starting orbit angle in radians, in [-6, 6); the orbit radius below lies in [40,
            // 195).
            phaseOffset[i] = (float)Math.random() * 12.0f - 6.0f;
            radius[i] = (float)Math.random() * 155.0f + 40.0f;

            // Together with originY, this picks one of the four 128x128 quadrants of the 256x256
            // texture for this square.
            if (Math.random() < .5)
            {
                originX[i] = 0.0f;
            }
            else
            {
                originX[i] = 128.0f;
            }

            if (Math.random() < .5)
            {
                originY[i] = 0.0f;
            }
            else
            {
                originY[i] = 128.0f;
            }
        }

        // grab the images
        grabImage(applet.getImage(applet.getCodeBase(), "Images/end_moln.jpg"),
            moonPixels, 256, 256);
        // Only the top 100 rows are grabbed; compositing reads exactly 512*100 entries of
        // yodePixels.
        grabImage(applet.getImage(applet.getCodeBase(), "Images/end_yode.jpg"),
            yodePixels, 512, 100);
    }

    /**
     * Play the intro sceen thingy.
     *
     * @param startTime the time in seconds where we should start
     * @param endTime the time in seconds where we should stop
     */
    public void playIntro(float startTime, float endTime)
    {
        int pc;
        int pixel, tmp1, tmp2, A, B, G;
        int[] texelPtr;
        float currTime;
        int fade;

        float animationTime;
        float u, v, w, h;
        float halfWidth, halfHeight;
        float cx, cy, cz, cs, ss;

        renderer.beginFrame();

        // set up camera
        renderer.setCullMode(Renderer.CULL_NONE);
        renderer.setFillColor(Renderer.DEPTH_OFF);
        renderer.setSortMode(Renderer.MODE_DIRECT);
        // Backface culling stays off for the whole scene and is turned back on only after the loop
        // ends.
        renderer.setBackfaceCulling(false);
        camera.setFieldOfView(80.0f);
        renderer.setCamera(camera);

        // play intro object
        while ((currTime = timer.getElapsedSeconds() - startTime)
            < (endTime - startTime))
        {
            // clear bucket pool and frame buffer
            texelPtr = renderer.beginFrame();

            // set up system
            animationTime = currTime * 1.0f;
            // Fade stays 0 until about 73% of the scene (700/956) and then rises linearly. At 90%
            // it is 956*0.9-700 = 160, and at the end it reaches 256, which clamps every channel
            // to black.
            fade = (int)(956.0f * currTime / (endTime - startTime) - 700.0f);
            if (fade < 0) 
                fade = 0;

            // clear frame buffer
            renderer.clearPixels(0xff000000);

            // render all of our moons
            for (int i = 0; i < 60; i += 1)
            {
                // construct moon transform data
                cx = (float)Math.cos(phaseOffset[i] + animationTime * driftSpeed[i])
                     * radius[i];
                // The centre moves on a circle of radius[i] around the view axis, so every square
                // stays at the same distance from the camera.
                cy = (float)Math.sin(phaseOffset[i] + animationTime * driftSpeed[i])
                     * radius[i];
                cz = 600.0f;
                // cs first holds the spin angle, then is overwritten with its cosine once ss has
                // been taken from it.
                cs = animationTime * spinSpeed[i];

                u = originX[i];
                v = originY[i];
                w = 128.0f;
                h = 128.0f;

                // calculate sin and cosine factors
                halfWidth = (w / 2.0f);
                halfHeight = (h / 2.0f);
                ss = (float)Math.sin(cs);
                cs = (float)Math.cos(cs); 

                // translate it to view space
                vertexA.transformedX = cx - (halfWidth*cs) - (halfHeight*ss);
                vertexA.transformedY = cy - (halfHeight*cs) + (halfWidth*ss);
                vertexA.transformedZ = cz;
                vertexB.transformedX = cx + (halfWidth*cs) - (halfHeight*ss);
                vertexB.transformedY = cy - (halfHeight*cs) - (halfWidth*ss);
                vertexB.transformedZ = cz;
                vertexC.transformedX = cx - (halfWidth*cs) + (halfHeight*ss);
                vertexC.transformedY = cy + (halfHeight*cs) + (halfWidth*ss);
                vertexC.transformedZ = cz;
                vertexD.transformedX = cx + (halfWidth*cs) + (halfHeight*ss);
                vertexD.transformedY = cy + (halfHeight*cs) - (halfWidth*ss);
                vertexD.transformedZ = cz;

                // set up polys
                firstTriangle.vertexA = vertexA;
                firstTriangle.vertexB = vertexB;
                firstTriangle.vertexC = vertexC;
                firstTriangle.u1 = u;
                firstTriangle.v1 = v;
                firstTriangle.u2 = u + w;
                firstTriangle.v2 = v;
                firstTriangle.u3 = u;
                firstTriangle.v3 = v + h;
                secondTriangle.vertexA = vertexB;
                secondTriangle.vertexB = vertexD;
                secondTriangle.vertexC = vertexC;
                secondTriangle.u1 = u + w;
                secondTriangle.v1 = v;
                secondTriangle.u2 = u + w;
                secondTriangle.v2 = v + h;
                secondTriangle.u3 = u;
                secondTriangle.v3 = v + h;

                // queue up polys
                firstTriangle.next = null;
                secondTriangle.next = null;
                renderer.queuePolygon(firstTriangle);
                renderer.queuePolygon(secondTriangle);
            }

            // composite the images together
            pc = 51200; // 256*200
            B = 0;
            for (int y = 0; y < 100; y += 1)
            {
                for (int x = 0; x < 512; x += 1)
                {
                    // unpack yode
                    pixel = texelPtr[pc];
                    // B advances once per pixel across all 100 rows, which matches the overlay's
                    // 512-pixel stride.
                    tmp2 = yodePixels[B++];
                    // The overlay's low byte is subtracted and its green byte is added to each
                    // frame channel, and its red byte is ignored. For example, channel 0x40 with
                    // G=0x80 and A=0x10 gives 0xB0.
                    A = (tmp2 & 0xFF);
                    G = (tmp2 & 0xFF00) >> 8;

                    // subtract layers
                    tmp1 = (pixel & 0x00FF0000) + (G<<16) - (A<<16);
                    tmp2 = (pixel & 0x0000FF00) + (G<<8) - (A<<8);
                    A = (pixel & 0x000000FF) + (G) - (A);

                    // clip
                    if (tmp1 < 0)
                        tmp1 = 0;

                    if (tmp2 < 0)
                        tmp2 = 0;

                    if (A < 0)
                        A = 0;

                    if (tmp1 > 0x00FF0000)
                        tmp1 = 0x00FF0000;

                    if (tmp2 > 0x0000FF00)
                        tmp2 = 0x0000FF00;

                    if (A > 0x000000FF)
                        A = 0x000000FF;

                    // pack shit back
                    texelPtr[pc++] = 0xFF000000 + tmp1 + tmp2 + A;
                }
            }

            // fadeout dealie
            pc = 0;
            for (int y = 0; y < 300; y += 1)
            {
                for (int x = 0; x < 512; x += 1)
                {
                    // grab the argb value
                    pixel = texelPtr[pc];

                    // adjust shit
                    tmp1 = (pixel & 0x00FF0000) - (fade<<16);
                    tmp2 = (pixel & 0x0000FF00) - (fade<<8);
                    A = (pixel & 0x000000FF) - (fade);

                    // clip
                    if (tmp1 < 0)
                        tmp1 = 0;

                    if (tmp2 < 0)
                        tmp2 = 0;

                    if (A < 0)
                        A = 0;

                    // pack shit back
                    texelPtr[pc++] = 0xFF000000 + tmp1 + tmp2 + A;
                }
            }

            // present the frame buffer
            renderer.present();
        }

        // turn backface culling on back
        renderer.setBackfaceCulling(true);
    }

    /**
     * Grabs the pixels of an image into the given array.
     */
    private void grabImage(Image image, int pixels[], int w, int h)
    {
        // PixelGrabber copies a w by h region into pixels with a row stride of w. grabPixels
        // blocks until the copy finishes, and if it is interrupted the array keeps whatever values
        // it already held.
        PixelGrabber pg;

        // get the image
        pg = new PixelGrabber(image, 0, 0, w, h, pixels, 0, w);
        try {
            pg.grabPixels();
        }
        catch (InterruptedException e) {
            System.out.println("[error] when grabbing pixels");
        }
    }
}
