import java.applet.Applet;
import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.DataInputStream;
import java.net.URL;

import syrorex.clip.Camera;
import syrorex.clip.Face;
import syrorex.clip.Matrix3x4;
import syrorex.clip.MeshModel;
import syrorex.clip.Renderer;
import syrorex.clip.SplineCurve;
import syrorex.clip.Texture;
import syrorex.clip.Transform;
import syrorex.clip.Vector32;
import syrorex.clip.Vertex;
import syrorex.clip.VectorCoordinates;

/**
 * This class sets up a demo scene using the syrorex 3D API.
 */
public class DemoScene {

    /** A reference to the surface where rendering should be done. */
    protected Renderer canvas;

    /** An additional offscreen surface for drawing glow maps. */
    protected Renderer offscreen;

    /** A reference to the applet; used to load in resources. */
    protected Applet applet;

    /** Timing for this scene is based off of elapsed time. */
    protected ElapsedTimer clock;

    /** A camera to render this scene with.  */
    protected Camera camera = new Camera(512,300);

    /** The root node of this scene. */
    protected Transform scene = new Transform();

    /** The models rendered in this scene. */
    protected MeshModel cylinder, stone1, stone2, stone2Mirror;
    protected MeshModel stone1Mirror, stone2Copy, stone2Copy2;
    protected MeshModel lights;

    // Splines keyframed over time; keyframes drives the camera position.
    protected SplineCurve rotationX = new SplineCurve(3);
    protected SplineCurve rotationY = new SplineCurve(3);
    protected SplineCurve rotationZ = new SplineCurve(3);
    protected SplineCurve keyframes = new SplineCurve(3);
    protected SplineCurve orbit = new SplineCurve(3);
    protected Vector32 offset = new Vector32(0.0f,0.0f,0.0f);

    // Blends the flare glow into the frame.
    protected TunnelEffect tunnelEffect;

    // The palette for glows.
    protected int[] palette = new int[256];

    // The flare texture.
    protected Texture flare;

    /** A simple sky background. */
    protected SkyBackground background;

    /** The text image that is blended over the frame. */
    protected int[] texture = new int[256 * 256];

    /**
     * A public constructor that initializes a demo scene. This scene
     * makes use of two rendering surfaces: one to draw most of its
     * 3D models, and another one to draw the glow parts of its 3D models.
     *
     * @param   applet      a reference to an applet used to load in scene assets.
     * @param   canvas      the surface used to render this demo scene.
     * @param   clock       the clock to use in keyframing this demo scene.
     * @param   tunnelEffect the effect used to blend the flare glow.
     */
    public DemoScene(Applet applet, Renderer canvas, ElapsedTimer clock, TunnelEffect tunnelEffect) {
        // These fields must be set before loadAssets runs, since it reads applet and canvas.
        this.applet = applet;
        this.canvas = canvas;
        this.clock  = clock;
        this.tunnelEffect = tunnelEffect;

        // Load a variety of rendering assets.
        loadAssets();
    }

    // Extrudes a face of one model into a prism whose faces and vertices are added to another model.
    public void addStrip(MeshModel original, MeshModel render, int face) {
        // This changes the source face, zeroing its texture coordinates. The front vertices sit 20
        // units along each corner's normal from the face, and the back vertices copy the face
        // corners. For example, vertexA (1,2,3) with normalA (0,0,1) gives frontA (1,2,23).
        Face f = original.getFace(face);

        f.u1 = 0f;  f.u2 = 0f;  f.u3 = 0f;
        f.v1 = 0f;  f.v2 = 0f;  f.v3 = 0f;

        Vertex frontA = new Vertex(20.0f * f.normalA.x + f.vertexA.x,
                                  20.0f * f.normalA.y + f.vertexA.y,
                                  20.0f * f.normalA.z + f.vertexA.z);
        Vertex frontB = frontA.next =  new Vertex(20.0f * f.normalB.x + f.vertexB.x,
                                  20.0f * f.normalB.y + f.vertexB.y,
                                  20.0f * f.normalB.z + f.vertexB.z);
        Vertex frontC = frontB.next =  new Vertex(20.0f * f.normalC.x + f.vertexC.x,
                                  20.0f * f.normalC.y + f.vertexC.y,
                                  20.0f * f.normalC.z + f.vertexC.z);
        Vertex backA = frontC.next =  new Vertex(f.vertexA.x, f.vertexA.y, f.vertexA.z);
        Vertex backB = backA.next =  new Vertex(f.vertexB.x, f.vertexB.y, f.vertexB.z);
        Vertex backC = backB.next =  new Vertex(f.vertexC.x, f.vertexC.y, f.vertexC.z);

        // There are six side triangles, two per side, then a front cap as the last face, and the
        // back is left open. Every face uses texture 0 of render, so render must already have one.
        f = new Face();
        Face head = f;
        f.vertexA = frontC;
        f.vertexB = frontB;
        f.vertexC = backB;
        f.texture = render.getTexture(0);

        f = f.next = new Face();
        f.vertexA = frontC;
        f.vertexB = backB;
        f.vertexC = backC;
        f.texture = render.getTexture(0);

        f = f.next = new Face();
        f.vertexA = frontA;
        f.vertexB = frontC;
        f.vertexC = backC;
        f.texture = render.getTexture(0);

        f = f.next = new Face();
        f.vertexA = frontA;
        f.vertexB = backC;
        f.vertexC = backA;
        f.texture = render.getTexture(0);

        f = f.next = new Face();
        f.vertexA = frontB;
        f.vertexB = frontA;
        f.vertexC = backA;
        f.texture = render.getTexture(0);

        f = f.next = new Face();
        f.vertexA = frontB;
        f.vertexB = backA;
        f.vertexC = backB;
        f.texture = render.getTexture(0);

        f = f.next = new Face();
        f.vertexA = frontA;
        f.vertexB = frontB;
        f.vertexC = frontC;
        f.texture = render.getTexture(0);

        // The six new vertices and seven new faces are put ahead of render's lists. The tail is
        // linked to the old head before the new head is set, so the old entries stay reachable.
        backC.next = render.getVertices();
        render.setVertices(frontA);

        f.next = render.getFaces();
        render.setFaces(head);
    }

    /**
     * Drives the animation of this scene.
     *
     * @param   start   the time when this scene starts.
     * @param   finish  the time when this scene ends.
     */
    public void animate(float start, float finish) {
        float time;
        // Stage 0 skips the glow pass. It switches to 1 only once, after 9 seconds, when the
        // strips are added.
        int stage = 0;

        // Set up canvas rendering options.
        canvas.setCullMode(Renderer.CULL_NONE);
        canvas.setFillColor(Renderer.DEPTH_OFF);
        canvas.setNearClip(70.0f);
        canvas.setFarClip(3500.0f);
        canvas.configureBuckets(512, 1.0f, 150.0f);
        canvas.setSortMode(Renderer.MODE_BUCKETED);

        // time is measured from start, so the loop runs for finish - start seconds of clock time.
        while ((time = clock.getElapsedSeconds() - start) < finish - start) {
            canvas.clearPixels(0xff000000);

            // Update control keyframe splines.
            rotationX.setParameter(time);
            rotationY.setParameter(time);
            rotationZ.setParameter(time);
            keyframes.setParameter(time);
            orbit.setParameter(time);

                // offset was handed to the scene rotation in loadAssets and is rewritten in place
                // every frame. At 2 s it is (16, 24, 12).
                offset.x = time * 8.0f;
                offset.y = time * 12.0f;
                offset.z = time * 6.0f;

            // Draw the tunnel to the main render surface.
            cylinder.update(camera.computeViewMatrix());
                // The tunnel is drawn in direct mode, then bucketed sorting is restored before the
                // stones are queued and flushed.
                canvas.setSortMode(Renderer.MODE_DIRECT);
            cylinder.render();
                canvas.setSortMode(Renderer.MODE_BUCKETED);
            stone1.render();
            stone2.render();
            stone2Mirror.render();


            canvas.flush();

            if (stage != 0) {
                // Clear out the back render buffer and draw the scene's 3D glow sources.
                offscreen.clearPixels(0xff000000);
                stone1Mirror.render();
                stone2Copy.render();
                stone2Copy2.render();
                lights.render();
                offscreen.flush();

                // Find the coordinates of the composite glow source.
                float ch = camera.getFocalLength();
                Matrix3x4 object = stone1.getWorldMatrix();
                // This projects stone1's world translation onto the screen as focal length over
                // depth m32. For example, ch 400, m30 10 and m32 200 give x 20. When m32 is 0 the
                // quotient is infinite or NaN, and the int casts below give an extreme value or 0.
                float snl_x = object.m30 * (ch / object.m32);
                float snl_y = object.m31 * (ch / object.m32);

                for (int i=0; i<256; i++) {
                    float angle, freq;

                    // angle covers one full turn, 0 to just under 2π, across the 256 entries.
                    angle = 3.14159f * i / 128.f;
                    freq  = time * 1.3f;

                    // Color each of the 256 entries in the palette.
                    float red   = (float) ((
                            Math.sin(13.0f * angle + 1.5f * freq) * 6.8f +
                            Math.cos(17.0f * angle - 1.1f * freq) * 12.9f +
                            Math.cos( 4.0f * angle + 1.2f * freq) * 2.2f +
                            Math.sin( 9.0f * angle + 1.6f * freq) * 9.5f +
                            Math.sin( 6.0f * angle + 1.4f * freq) * 5.7f +
                            Math.sin(11.0f * angle + 0.9f * freq) * 15.3f) * 2.4f + 128.0);

                    // The amplitudes add to 52.4, so red stays within 128 ± 125.76, about 2.2 to
                    // 253.8, and scale within about 0 to 189. The clamps only take effect if these
                    // constants change.
                    float scale = red * red / 340.0f;
                    if (scale < 0.0f)   scale = 0.0f;
                    if (scale > 255.0f) scale = 255.0f;
                    palette[i] = (int) scale;
                }

                tunnelEffect.blendMasked(flare.getOpaquePixels(),
                                   (int) snl_x,
                                   (int) snl_y,
                                   palette,
                                   offscreen.getPixels());
            }

            // Draw a sky background.
            background.drawBackground(time);

            // Draw text.
            if (time < 3.0f)   blendRegion(texture,  10,  10,  0, 59);
            // The windows leave short gaps with no text, for example 4.0 to 4.2 s. Each region is
            // 256 pixels wide, so x must not exceed 256, and y plus the row count must stay within
            // the canvas rows.
            if (time > 3.0f && time < 4.0f)   blendRegion(texture,  250, 200, 60, 97);
            if (time > 4.2  && time < 5.2)    blendRegion(texture,  250,  10, 98, 136);
            if (time > 5.4  && time < 6.4)    blendRegion(texture,   40, 250, 137, 175);
            if (time > 6.6  && time < 7.6)    blendRegion(texture,  128, 160, 176, 214);

            // The strips are added only once, and the glow pass that draws lights starts on the
            // next frame.
            if (time > 9.0 && stage == 0) {
                addStrip(stone1, lights, 17);
                addStrip(stone1, lights, 3);
                stage = 1;
            }

            // Show the newly rendered frame.
            canvas.present();
        }
    }

    /**
     * Blends a region 256 pixels wide into the frame buffer at the given (x,y) position.
     *
     * @param   image   a buffer of pixels to blend.
     * @param   x       the x starting position to blend the pixels into.
     * @param   y       the y starting position to blend the pixels into.
     * @param   start   the starting row of pixels to begin blending with.
     * @param   finish  the row of pixels (exclusive) to end blending with.
     */
    public void blendRegion(int[] image, int x, int y, int start, int finish) {
        // Source rows are 256 pixels wide, so row start begins at start * 256. Start 60 gives
        // offset 15360.
        int imgpos = (start << 8);
        int pixels[] = canvas.getPixels();

        // There is no bounds check. The canvas is taken as 512 wide, and an i past 511 would land
        // on the next row rather than fail.
        for (int j=y; j<y+(finish-start); j++) {
            for (int i=x; i<x+256; i++) {
                int texel  = image[imgpos++];
                int pixel  = pixels[i + j * 512];
                // Channels are added after masking. The largest red sum, 0x1fe0000, still fits in
                // an int, and each channel is then clamped to its own maximum.
                int red    = ((texel & 0x00ff0000) + (pixel & 0x00ff0000));
                int green  = ((texel & 0x0000ff00) + (pixel & 0x0000ff00));
                int blue   = ((texel & 0x000000ff) + (pixel & 0x000000ff));

                if (red   > 0x00ff0000) red   = 0x00ff0000;
                if (green > 0x0000ff00) green = 0x0000ff00;
                if (blue  > 0x000000ff) blue  = 0x000000ff;

                pixels[i + j * 512] = 0xff000000 + red + green + blue;
            }
        }
    }

    /**
     * Computes spherical texture coordinates for every face of a model.
     *
     * @param   object  the object to render with envelope-mapped texture coords.
     */
    public void projectVertices(MeshModel object) {
        // The loop follows next links for getFaceCount faces, so the list must hold at least that
        // many.
        Face current = object.getFaces();

        for (int i=0; i<object.getFaceCount(); i++) {
            float length;

            // Make spherical texture coordinates.
            length = (float) Math.sqrt(current.normalA.x * current.normalA.x +
                                       current.normalA.y * current.normalA.y +
                                       current.normalA.z * current.normalA.z);
            current.u1 = current.normalA.x * (128.0f / length) + 128.f;
            current.v1 = current.normalA.y * (128.0f / length) + 128.f;

            length = (float) Math.sqrt(current.normalB.x * current.normalB.x +
                                       current.normalB.y * current.normalB.y +
                                       current.normalB.z * current.normalB.z);
            current.u2 = current.normalB.x * (128.0f / length) + 128.f;
            current.v2 = current.normalB.y * (128.0f / length) + 128.f;

            length = (float) Math.sqrt(current.normalC.x * current.normalC.x +
                                       current.normalC.y * current.normalC.y +
                                       current.normalC.z * current.normalC.z);
            current.u3 = current.normalC.x * (128.0f / length) + 128.f;
            current.v3 = current.normalC.y * (128.0f / length) + 128.f;

            current = current.next;
        }
    }

    /**
     * Grabs pixels from a java.awt.Image object to be stored in an integer array.
     *
     * @param   image   the AWT image from which to grab pixels.
     * @param   pixels  an array of integer pixels to acquire AWT pixels into.
     * @param   width   the width of the source image to capture into a pixel array.
     * @param   height  the height of the source image to capture into a pixel array.
     */
    private void grabPixels(Image image, int[] pixels, int width, int height) {
        // The array must hold at least width * height entries, with rows packed at scansize width.
        PixelGrabber grabber = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);
        try {
            // On interruption the message is printed and the array may be only partly filled.
            grabber.grabPixels();
        } catch (InterruptedException e) {
            System.out.println("[error] when grabbing pixels");
        }
    }

    /**
     * This is a function responsible for loading the 3D models and texture maps in this demo.
     */
    public void loadAssets() {
        // Allocate a background canvas.
        background = new SkyBackground(canvas);

        // Load the background image into the background canvas.
        int[] pixels = new int[256 * 300];
        // The background is 256 by 300, matching the row width and row count SkyBackground reads.
        grabPixels(applet.getImage(applet.getCodeBase(), "Images/int_back.jpg"), pixels, 256, 300);
        background.setPixels(pixels);

        // Load the background image mask for text.
        grabPixels(applet.getImage(applet.getCodeBase(), "Images/vli_gret.jpg"), texture, 256, 256);

        try {
            // Each model gets its own instance, even when loaded from the same file, because each
            // takes its own parent, position and container. Any failure is printed and thrown on
            // with its cause, since the setup below needs every model.
            stone1 = new MeshModel(new DataInputStream(new URL(applet.getCodeBase(),
					    "Models/stone1").openStream()));
            stone2 = new MeshModel(new DataInputStream(new URL(applet.getCodeBase(),
					    "Models/stone2").openStream()));
            stone2Mirror = new MeshModel(new DataInputStream(new URL(applet.getCodeBase(),
					    "Models/stone2").openStream()));
            stone1Mirror = new MeshModel(new DataInputStream(new URL(applet.getCodeBase(),
					    "Models/stone1").openStream()));
            stone2Copy = new MeshModel(new DataInputStream(new URL(applet.getCodeBase(),
					    "Models/stone2").openStream()));
            stone2Copy2 = new MeshModel(new DataInputStream(new URL(applet.getCodeBase(),
					    "Models/stone2").openStream()));
            cylinder = new MeshModel(new DataInputStream(new URL(applet.getCodeBase(),
					    "Models/cyl").openStream()));
            lights = new MeshModel();
        } catch (Exception e) {
            System.err.println("eRROR");
            throw new RuntimeException(e);
        }

        cylinder.setContainer(canvas);
        cylinder.getTexture(0).loadOpaquePixels(applet.getImage(applet.getCodeBase(), "Images/vli_tun.jpg"), 0);
        cylinder.setParent(scene);

        scene.setRotation(new VectorCoordinates(offset));
        scene.setChild(stone1);

        stone1.setContainer(canvas);
        stone1.getTexture(0).loadOpaquePixels(applet.getImage(applet.getCodeBase(), "Images/tun_drba.jpg"), 0);
        // The setParent chain runs stone1, stone2, stone2Mirror, stone1Mirror, stone2Copy,
        // stone2Copy2, lights. The offscreen copies repeat the positions (0,0,0), (7,0,2) and
        // (3,7,-2) of the canvas models.
        stone1.setParent(stone2);
        stone1.setPosition(new VectorCoordinates(new Vector32(0.0f, 0.0f, 0.0f)));
        projectVertices(stone1);

        stone2.setContainer(canvas);
        // stone2 and stone2Mirror take stone1's pixels, so stone1's texture must be loaded first.
        stone2.getTexture(0).setOpaquePixels(stone1.getTexture(0).getOpaquePixels(), 0);
        stone2.setParent(stone2Mirror);
        stone2.setPosition(new VectorCoordinates(new Vector32(7.0f, 0.0f, 2.0f)));
        projectVertices(stone2);

        stone2Mirror.setContainer(canvas);
        stone2Mirror.getTexture(0).setOpaquePixels(stone1.getTexture(0).getOpaquePixels(), 0);
        stone2Mirror.setPosition(new VectorCoordinates(new Vector32(3.0f, 7.0f, -2.0f)));
        stone2Mirror.setParent(stone1Mirror);
        projectVertices(stone2Mirror);

        // Set up a camera to view the scene; point it at the origin.
        camera.setPosition(keyframes);
        camera.setTarget(new VectorCoordinates(new Vector32(0.0f, 0.0f, 0.0f)));
        camera.setFieldOfView(50.0f);

        // Share the camera between the two surfaces.
        canvas.setCamera(camera);

        keyframes.addPoint3(0.0f,  0.0f, -40.0f,  0.0f);
        keyframes.addPoint3(1.0f,  -30.0f,  0.0f,  5.0f);
        keyframes.addPoint3(6.0f, 0.0f, 40.0f, 10.0f);
        keyframes.addPoint3(26.0f, 0.0f,  20.0f, 15.0f);
        keyframes.addPoint3(0.0f,  10.0f,  -40.0f, 20.0f);
        keyframes.addPoint3(0.0f, -10.0f, -20.0f, 25.0f);
        keyframes.addPoint3(0.0f, -20.0f, -30.0f, 30.0f);

        // this stuff is the second surface.
        offscreen = new Renderer(512, 300, 0);
        offscreen.setCullMode(Renderer.CULL_NONE);
        offscreen.setFillColor(Renderer.DEPTH_OFF);
        offscreen.setNearClip(70.0f);
        offscreen.setFarClip(3500.0f);
        offscreen.configureBuckets(512, 1.0f, 200.0f);
        offscreen.setSortMode(Renderer.MODE_BUCKETED);
        offscreen.setCamera(camera);


        stone1Mirror.setContainer(offscreen);
        stone1Mirror.getTexture(0).setWrapMode(Texture.MODE_MIRROR);
        // The offscreen copies get null pixels and only a color value; lights uses ~0, every bit
        // set.
        stone1Mirror.getTexture(0).setColor(0xff0000ff);
        stone1Mirror.getTexture(0).setOpaquePixels(null, 0);
        stone1Mirror.setPosition(new VectorCoordinates(new Vector32(0.0f, 0.0f, 0.0f)));
        stone1Mirror.setParent(stone2Copy);

        stone2Copy.setContainer(offscreen);
        stone2Copy.getTexture(0).setWrapMode(Texture.MODE_MIRROR);
        stone2Copy.getTexture(0).setColor(0xff0000ff);
        stone2Copy.getTexture(0).setOpaquePixels(null, 0);
        stone2Copy.setPosition(new VectorCoordinates(new Vector32(7.0f, 0.0f, 2.0f)));
        stone2Copy.setParent(stone2Copy2);

        stone2Copy2.setContainer(offscreen);
        stone2Copy2.getTexture(0).setWrapMode(Texture.MODE_MIRROR);
        stone2Copy2.getTexture(0).setColor(0xff0000ff);
        stone2Copy2.getTexture(0).setOpaquePixels(null, 0);
        stone2Copy2.setPosition(new VectorCoordinates(new Vector32(3.0f, 7.0f, -2.0f)));
        stone2Copy2.setParent(lights);

        lights.setContainer(offscreen);
        // lights starts empty and is given its own texture, which addStrip needs at index 0.
        lights.setTextures(new Texture());
        lights.getTexture(0).setWrapMode(Texture.MODE_MIRROR);
        lights.getTexture(0).setColor(~0x00000000);
        lights.getTexture(0).setOpaquePixels(null, 0);
        lights.getTexture(0).name = "lights";
        lights.setPosition(new VectorCoordinates(new Vector32(0.0f, 0.0f, 0.0f)));

        flare = new Texture();
        flare.loadOpaquePixels(applet.getImage(applet.getCodeBase(), "Images/vli_flar.jpg"), 0);
    }

}
