import java.applet.Applet;
import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.DataInputStream;
import java.net.URL;

import syrorex.clip.Camera;
import syrorex.clip.Face;
import syrorex.clip.MeshModel;
import syrorex.clip.Renderer;
import syrorex.clip.SplineCurve;
import syrorex.clip.Texture;
import syrorex.clip.Vector32;
import syrorex.clip.VectorCoordinates;

class WireScene
{
    Applet applet;
    Renderer renderer;
    ElapsedTimer timer;
    TunnelEffect tunnelEffect;
    // drone
    MeshModel droneModel;
    // images
    int[] triPixels = new int[256*256];
    int[] backPixels = new int[512*400];
    int[] scratchPixels;
    // camera and texture
    Camera camera = new Camera(512, 300);
    Texture frontTexture = new Texture();
    Texture backTexture = new Texture();
    // drone navigation system
    Vector32 dronePosition = new Vector32(0.0f, 0.0f, 0.0f);
    VectorCoordinates droneCoordinates = new VectorCoordinates(dronePosition);
    // camera flight plan
    SplineCurve cameraTrack = new SplineCurve(3);
    SplineCurve targetTrack = new SplineCurve(3);

    /**
     * Create the wire scene
     */
    public WireScene(Applet applet, Renderer renderer, ElapsedTimer timer,
        TunnelEffect tunnelEffect)
    {
        // initialize
        this.renderer = renderer;
        this.applet = applet;
        this.timer = timer;
        this.tunnelEffect = tunnelEffect;

        // grab the images
        grabImage(applet.getImage(applet.getCodeBase(), "Images/wir_tri.jpg"),
            triPixels, 256, 256);
        grabImage(applet.getImage(applet.getCodeBase(), "Images/wir_back.jpg"),
            backPixels, 512, 400);
        
        // get drone
        try
        {
            droneModel = new MeshModel(new DataInputStream(new URL(
                applet.getCodeBase(), "Models/drone").openStream()));
        }
        catch (Exception e)
        {
            System.err.println("Could not load 3d model files for " +
                "wire object part!");
            // The program exits here, since droneModel would otherwise be null below.
            System.exit(1);
        }

        // initialize drone
        droneModel.setContainer(renderer);
        droneModel.getTexture(1).setOpaquePixels(triPixels, 1);
        droneModel.getTexture(2).setOpaquePixels(triPixels, 1);
        // Every face gets the same texture triangle, (128,50), (28,224), (228,224), inside the
        // 256×256 triangle image.
        for (Face face = droneModel.getFaces(); face != null; face = face.next)
        {
            face.u1 = 128.0f;
            face.v1 = 50.0f;
            face.u2 = 28.0f;
            face.v2 = 224.0f;
            face.u3 = 228.0f;
            face.v3 = 224.0f;
        }

        // now to set up the camera and stuff
        cameraTrack.addPoint3(0.0f, 0.0f, -30.0f, 0.0f);
        cameraTrack.addPoint3(30.0f, 10.0f, 4.0f, 5.0f);
        cameraTrack.addPoint3(3.0f, 15.0f, 10.0f, 10.0f);
        cameraTrack.addPoint3(10.0f, 20.0f, 20.0f, 15.0f);
        cameraTrack.addPoint3(10.0f, 20.0f, 20.0f, 20.0f);
        targetTrack.addPoint3(0.0f, 0.0f, 0.0f, 0.0f);
        targetTrack.addPoint3(0.0f, 0.0f, 0.0f, 15.0f);
      
        camera.setPosition(cameraTrack);
        camera.setTarget(targetTrack);
        droneModel.setPosition(droneCoordinates);
    }

    /**
     * Play the wire scene thingy.
     *
     * @param startTime the time in seconds where we should start
     * @param endTime the time in seconds where we should stop
     */
    public void playWireScene(float startTime, float endTime)
    {
        // define this nicely for clarity
        float currTime = 0;

        // setup renderer
        renderer.beginFrame();
      
        int[] texelPtr;

        int FOV = 50;

        texelPtr = new int[256];

        // set up camera
        renderer.setCullMode(Renderer.CULL_NONE);
        renderer.setFillColor(Renderer.DEPTH_OFF);
        renderer.setSortMode(Renderer.MODE_BUCKETED);
        renderer.configureBuckets(2000-700, 5.0f, 2000.0f);
        // Backface culling stays off during the scene and is turned back on only after the loop.
        renderer.setBackfaceCulling(false);
        camera.setFieldOfView(FOV);
        renderer.setCamera(camera);

        // draw wire scene
        while ((currTime = timer.getElapsedSeconds()-startTime) < (endTime - startTime))
        {
            // clear bucket pool and frame buffer
            texelPtr = renderer.beginFrame();

            // draw back plane
            int pc = 0;
            // Start row is floor(99 × t / duration), so the 300-row window scrolls down the
            // 400-row image; t stays below the duration, so the start row is at most 98, e.g.
            // halfway gives row 49, offset 25088.
            int working_ptr = (int)((99.0f*currTime) / (endTime - startTime)) * 512;

            for (int y = 0; y < 300; y += 1)
            {
                for (int x = 0; x < 512; x += 1)
                {
                    // Alpha is forced to opaque whatever the image pixel holds.
                    texelPtr[pc++] = backPixels[working_ptr++] | 0xFF000000;
                }
            }

            // advance the camera tracks and keep the drone at the origin
            cameraTrack.setParameter(currTime*1.0f);
            targetTrack.setParameter(currTime*1.0f);
            dronePosition.x = 0.0f;
            dronePosition.y = 0.0f;
            dronePosition.z = 0.0f;
            droneModel.update(camera.computeViewMatrix());
            droneModel.render();
            renderer.flush();

            // present the frame buffer
            renderer.present();
        }

        // return backface culling back to normal
        renderer.setBackfaceCulling(true);
    }

    /**
     * Grabs the pixels of an image into the given array.
     */
    private void grabImage(Image image, int pixels[], int w, int h)
    {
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
