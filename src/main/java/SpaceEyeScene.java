/*
 * Loads the meshes, textures and spline tracks once from the applet's code base, then plays them
 * back in a timed render loop. The constructor stores the engine, applet, clock and distortion
 * renderer before calling loadScene, which reads them. loadScene links the objects with
 * setParent/setChild calls, fills the spline keyframes and hands the same groupRotation and
 * sphereRotation vectors to setRotation. runAnimation rewrites those vectors every frame. After 30
 * seconds it slides the cube vertices, and after 32 seconds drawDistortion blends engineTexture
 * with the shared palette around the eye and its glow.
 */
import java.applet.Applet;
import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.DataInputStream;
import java.net.URL;

import syrorex.clip.Camera;
import syrorex.clip.SplineCurve;
import syrorex.clip.VectorCoordinates;
import syrorex.clip.Renderer;
import syrorex.clip.MeshModel;
import syrorex.clip.Face;
import syrorex.clip.Vector32;
import syrorex.clip.Matrix3x4;
import syrorex.clip.Transform;
import syrorex.clip.Texture;

/**
 * The Space Eye scene.
 */
public class SpaceEyeScene
{
    protected Renderer  engine;
    protected Applet             applet;
    protected ElapsedTimer       clock;

    //models
    protected MeshModel          eyeModel;
    protected MeshModel          eyeGlowModel;
    protected MeshModel          sphereModel;

    //camera
    protected Camera             viewport   = new Camera(512, 300);

    //sprites
    protected RibbonTrail        sphereSprite = new RibbonTrail();

    /**
     * Written every frame by runAnimation. loadScene wraps this same object as the ribbon sprite's
     * rotation.
     */
    protected Vector32            sphereRotation = new Vector32(0, 0, 0);


    //models
    protected MeshModel         cubeOne;
    protected MeshModel         cubeTwo;
    protected MeshModel         cubeThree;
    protected Transform                group = new Transform();
    /**
     * Its x of 256 matches runAnimation's formula 256 + elapsed*128 at elapsed 0.
     */
    protected Vector32                  groupRotation = new Vector32(256,0,0);

    //light trail attached to the eye
    protected RibbonTrail                   eyeLight  = new RibbonTrail();

    //main spline sequences
    protected SplineCurve        cameraPath  = new SplineCurve(3);
    /**
     * Each track is evaluated with the same elapsed seconds in runAnimation. The fourth addPoint3
     * value rises across each track's keyframes (up to 50), in step with those seconds.
     */
    protected SplineCurve        sphereTrack = new SplineCurve(3);
    protected SplineCurve        eyeTrack    = new SplineCurve(3);
    protected SplineCurve        groupTrack  = new SplineCurve(3);

    /**
     * Created in loadScene and drawn each frame after the engine flush.
     */
    protected SkyBackground                 backdrop;

    /**
     * Supplied by the caller; only drawDistortion uses it.
     */
    protected TunnelEffect              pixelRenderer;

    //effect texture info
    protected int[]       palette = new int[256];
    /**
     * Loaded last in loadScene. drawDistortion passes its pixels to blendAdditive.
     */
    protected Texture          engineTexture;


    /**
     * Creates the scene and loads its models and textures.
     * 
     * @param a applet used to load resources
     * @param e rasterizer to render with
     * @param c timer driving the animation
     * @param p renderer for the distortion effect
     */
    public SpaceEyeScene (Applet a, Renderer e, ElapsedTimer c,
            TunnelEffect p)
    {
        //adopt arguments
        applet = a;
        // loadScene reads applet and engine, so these must be assigned before it runs.
        engine = e;
        clock  = c;

        pixelRenderer = p;
       
        //load stuff
        loadScene();
    }

    /**
     * runAnimation - Executes an animation of the background sequence,
     * interpolating via the animation objects.
     * 
     * @param starttime Starting time for the animation sequence.
     * @param stoptime Ending time for the animation sequence.
     */
    public void runAnimation (float starttime, float stoptime)
    {
        //internal object status
        float      elapsed;           //period since we started

        // The render state is set once, before the loop. The loop measures elapsed from starttime
        // and exits when it reaches stoptime - starttime, so if the clock is already past stoptime
        // no frame is drawn.
        engine.setCullMode(Renderer.CULL_NONE);
        engine.setFillColor(Renderer.DEPTH_OFF);
        engine.setNearClip(70);
        engine.setFarClip(3500);

        engine.configureBuckets(1024, 1, 100);
        engine.setSortMode(Renderer.MODE_BUCKETED);

        //begin animation loop
        while ((elapsed = clock.getElapsedSeconds() - starttime)
                < (stoptime - starttime))
        {
            //interpolate everything
            cameraPath.setParameter(elapsed);
            // All tracks get the same time before eyeModel.update, so every object and the camera
            // path describe one instant.
            sphereTrack.setParameter(elapsed);
            eyeTrack.setParameter(elapsed);
            groupTrack.setParameter(elapsed);

            //update motion models
            eyeModel.update(viewport.computeViewMatrix());
           
            // The cube vertex edits run in direct sort mode, which is switched back to bucketed
            // before the remaining objects are rendered.
            engine.setSortMode(Renderer.MODE_DIRECT);
            //update sprites
            sphereModel.render();

            // The offset is recomputed from fixed constants each frame, so it is absolute, not
            // cumulative. At elapsed 32.5 it is 10, moving the vertex x values to -21 and -18.
            if(elapsed > 30)
            {
                setVertexOffsets(cubeOne,(elapsed-30)*4);
                setVertexOffsets(cubeTwo,(elapsed-30)*4);
                setVertexOffsets(cubeThree,(elapsed-30)*4);
            }

            // Restored before the remaining models, so only the cube vertex edits run in direct
            // mode.
            engine.setSortMode(Renderer.MODE_BUCKETED);

            //update sprites
            eyeModel.render();
            eyeGlowModel.render();
            
            cubeOne.render();
            cubeTwo.render();
            cubeThree.render();

            // Angles grow linearly with time; at elapsed 2 the group is turned to (512, 128, 256).
            groupRotation.x=256+elapsed*128;
            groupRotation.y=      elapsed*64;
            groupRotation.z=      elapsed*128;

            // At elapsed 10 these give (80, 160, 80). They are written just before
            // sphereSprite.render, which uses this vector through its rotation.
            sphereRotation.x=      elapsed*8;
            sphereRotation.y=      elapsed*16;
            sphereRotation.z=      elapsed*8;

            sphereSprite.render();

            //render everything
            engine.flush();

            //render light flexes behind displaced pixels
            if (elapsed > 32)
            {

                // Drawn after flush so it lands over the rendered 3D frame. The eye uses the
                // fade-in band and the glow the fade-out band.
                drawDistortion(eyeModel, true,elapsed);
                drawDistortion(eyeGlowModel, false,elapsed);
            }
            //render background
            backdrop.drawBackground(elapsed);

            // Shown only after the backdrop has been drawn over the frame.
            engine.present();
        }
    }

    /**
     * setVertexOffsets - Moves the first eight vertices of a cube model along
     * the x axis by the given amount.
     * 
     * @param model The model object to change the offsets of.
     * @param offset The amount to offset the model vertices by.
     */
    public void setVertexOffsets (MeshModel model, float offset)
    {
      // The even vertices sit at -11 and the odd ones at -8, keeping a width of 3 along x. An
      // offset of 0 restores those values. The model needs at least eight vertices.
      model.getVertex(0).x=-11-offset;
      model.getVertex(1).x=-8 -offset;
      model.getVertex(2).x=-11-offset;
      model.getVertex(3).x=-8 -offset;
      model.getVertex(4).x=-11-offset;
      model.getVertex(5).x=-8 -offset;
      model.getVertex(6).x=-11-offset;
      model.getVertex(7).x=-8 -offset;
    }


    /**
     * Projects the world translation of trans (m30, m31, m32) to screen with focal/z, builds a
     * 256-entry time-varying palette, darkens one band of it, and blends engineTexture additively
     * at the projected point.
     */
    public void drawDistortion (Transform trans, boolean fade,float lTime)
    {
        int             i;               // loop counter
        float           xo,yo;          // origin pasition
        float           angle;           // actual index/ position
        float           scale;

        float           tfoc  = viewport.getFocalLength();
        Matrix3x4          matrix = trans.getWorldMatrix();

        // Perspective divide: with m30 = 10, m32 = 200 and a focal length of 400, xo = 20.
        xo = matrix.m30 * (tfoc / matrix.m32);
        yo = matrix.m31 * (tfoc / matrix.m32);

        //create "sine"-table
        for (i = 0; i < 256; i++)
        {
            // Angle covers 0 up to just under 2π over the 256 entries; i = 128 gives π. time1 is
            // the same on every iteration.
            angle  = 3.14159f * i / 128.0f; //angle step
            float time1 = lTime * 1.3f;

            // The six amplitudes sum to 52.4, and 52.4 × 2.4 = 125.76. Around the offset of 168,
            // scale therefore lies between about 42.24 and 293.76.
            scale = (float)(
                (Math.sin(angle *  3 + time1*1.5f) * 6.8f
                +Math.cos(angle *  7 - time1*1.1f) *12.9f
                +Math.cos(angle *  4 + time1*1.2f) * 2.2f
                +Math.sin(angle *  9 + time1*1.6f) * 9.5f
                +Math.sin(angle *  6 + time1*1.4f) * 5.7f
                +Math.sin(angle * 11 + time1*0.9f) *15.3f
                ) * 2.4f
                + 168
              );

            //square color table for nonlinear saturation
            scale = scale * scale / 340f;          //decrease brightness
            // After squaring and dividing by 340, that range becomes about 5.2 to 253.8. The
            // clamps keep each stored entry within 0..255.
            if(scale<0) scale = 0;
            if(scale>255) scale = 255;
            palette[i]=(int)scale;
        }    

        if (!fade)                    //fade-out-effect
        {
            // Masking with 255 wraps j from 210 through 255 to 0 and stops before 50, so 96
            // entries are divided by 8; 200 becomes 25.
            for(int j=210;j!=50;j=(j+1)&255)
            {
                palette[j]=palette[j]>>3;
            }
        }
        else                           //fade-in-effect
        {
            // Entries 75 through 169 (95 of them) are divided by 8.
            for(int j=75;j<170;j++)
            {
                palette[j]=palette[j]>>3;
            }
        }

        // The projected origin is truncated to int before blending.
        pixelRenderer.blendAdditive(engineTexture.getOpaquePixels(),
                (int)xo, (int)yo, palette);
    }

    private void grabImagePixels(Image image, int[] destination, int width, int height)
    {
        // Copies width × height pixels into destination, using width as the row stride starting at
        // offset 0.
        PixelGrabber grabber = new PixelGrabber(image,0,0,width,height,destination,0,width);
        try
        {
         // Blocks until the image has been delivered.
         grabber.grabPixels();
        }
        catch(java.lang.InterruptedException e)
        {
         // The interruption is only reported, so destination may be left partly filled.
         System.out.println("[error] when grabbing pixels");
        }
    }

    /**
     * loadScene - Loads the models, textures and spline objects for this scene.
     */
    public void loadScene ()
    {

        //create sky background
        backdrop=new SkyBackground(engine);

        // 76800 = 256 × 300, exactly the area grabbed below.
        int[]          image_pixels = new int[76800];
        grabImagePixels
                (this.applet.getImage
                        (this.applet.getCodeBase(), "Images/int_back.jpg"),
                 image_pixels,
                 256,
                 300);

        //load sky background texture
        backdrop.setPixels(image_pixels);

        //load models
        try
        {
           // Each model is built from its own stream. The eye and glow, and the three cubes, are
           // therefore separate objects even though they read the same files.
           eyeModel= new MeshModel(new DataInputStream(new URL(applet.getCodeBase(),"Models/spaceeye").openStream()));
           eyeGlowModel = new MeshModel(new DataInputStream(new URL(applet.getCodeBase(),"Models/spaceeye").openStream()));

           sphereModel = new MeshModel(new DataInputStream(new URL(applet.getCodeBase(),"Models/invsph").openStream()));

           cubeOne = new MeshModel(new DataInputStream(new URL(applet.getCodeBase(),"Models/cube").openStream()));
           cubeTwo = new MeshModel(new DataInputStream(new URL(applet.getCodeBase(),"Models/cube").openStream()));
           cubeThree = new MeshModel(new DataInputStream(new URL(applet.getCodeBase(),"Models/cube").openStream()));

        }catch(Exception e)
        {
            // The setup below needs every model, so a load failure is thrown on with its cause.
            System.err.println("Could not load 3d model files for space eye part!");
            throw new RuntimeException(e);
        }

        //basic setting up of surfaces
        eyeModel.setContainer(this.engine);
        // Slot 2 is given the array returned for slot 1. adjustTextureCoords then points the faces
        // of each slot at different quadrants of that one image.
        eyeModel.getTexture(1).loadOpaquePixels(
               applet.getImage(applet.getCodeBase(),"Images/spe_txts.jpg"),0);
        eyeModel.getTexture(2).setOpaquePixels(
                eyeModel.getTexture(1).getOpaquePixels(),0);
        eyeModel.setParent(eyeGlowModel);

        eyeModel.setChild(eyeLight);
        eyeModel.setPosition(eyeTrack);
        // This call must run once per model, because each call halves the coordinates again.
        adjustTextureCoords(eyeModel);
        // The eye stays at the origin for the first three keyframes, then moves to y = 20 at the
        // 50 keyframe. The last point is repeated.
        eyeTrack.addPoint3( 0,  0 ,  0,   0);
        eyeTrack.addPoint3( 0,  0 ,  0,  30);
        eyeTrack.addPoint3( 0,  0 ,  0,  33);
        eyeTrack.addPoint3( 0,  20,  0,  50);
        eyeTrack.addPoint3( 0,  20,  0,  50);

        eyeGlowModel.setContainer(this.engine);
        // Both glow slots take the eye's slot 1 array, so this must follow the eye texture load
        // above.
        eyeGlowModel.getTexture(1).setOpaquePixels(eyeModel.getTexture(1).getOpaquePixels(),0);
        eyeGlowModel.getTexture(2).setOpaquePixels(eyeModel.getTexture(1).getOpaquePixels(),0);
        eyeGlowModel.setPosition(groupTrack);
        eyeGlowModel.setRotation(new VectorCoordinates(new Vector32(+512,  0 ,  0)));
        eyeGlowModel.setParent(group);
        adjustTextureCoords(eyeGlowModel);
        // This is a mirror of eyeTrack, ending at y = -20.
        groupTrack.addPoint3( 0,  0 ,  0,   0);
        groupTrack.addPoint3( 0,  0 ,  0,  30);
        groupTrack.addPoint3( 0,  0 ,  0,  33);
        groupTrack.addPoint3( 0,  -20,  0,  50);
        groupTrack.addPoint3( 0,  -20,  0,  50);

        group.setChild(cubeOne);
        group.setParent(sphereModel);
        // Wraps the groupRotation field that runAnimation overwrites every frame.
        group.setRotation(new VectorCoordinates(groupRotation));

        cubeOne.setContainer(this.engine);
        // Cubes use slots 0 and 1 and never pass through adjustTextureCoords, so their coordinates
        // are left unchanged.
        cubeOne.getTexture(0).setOpaquePixels(eyeModel.getTexture(1).getOpaquePixels(),0);
        cubeOne.getTexture(1).setOpaquePixels(eyeModel.getTexture(1).getOpaquePixels(),0);
        cubeOne.setParent(cubeTwo);
        cubeOne.setRotation(new VectorCoordinates(new Vector32(0,0,0)));

        cubeTwo.setContainer(this.engine);
        cubeTwo.getTexture(0).setOpaquePixels(eyeModel.getTexture(1).getOpaquePixels(),0);
        cubeTwo.getTexture(1).setOpaquePixels(eyeModel.getTexture(1).getOpaquePixels(),0);
        cubeTwo.setParent(cubeThree);
        cubeTwo.setRotation(new VectorCoordinates(new Vector32(0,0,640)));

        cubeThree.setContainer(this.engine);
        cubeThree.getTexture(0).setOpaquePixels(eyeModel.getTexture(1).getOpaquePixels(),0);
        cubeThree.getTexture(1).setOpaquePixels(eyeModel.getTexture(1).getOpaquePixels(),0);
        cubeThree.setRotation(new VectorCoordinates(new Vector32(0,0,384)));

        sphereModel.setContainer(this.engine);
        sphereModel.getTexture(1).loadOpaquePixels(
               applet.getImage(applet.getCodeBase(),"Images/spe_sphe.jpg"),0);
        sphereModel.setParent(sphereSprite);

        //spherical texture coordinates from the normalized vertex directions
        float dist;
        // Spherical mapping: each corner's normal is normalised and its x, y are scaled into
        // 0..256. A normal of (0, 3, 4) has length 5, giving u = 128 and v = 204.8. The loop is
        // bounded by getFaceCount while following next.
        Face f= sphereModel.getFaces();
        for(int i=0;i<sphereModel.getFaceCount();i++)
        {
            dist = (float)Math.sqrt(f.normalA.x*f.normalA.x + f.normalA.y*f.normalA.y
                    + f.normalA.z*f.normalA.z);

            f.u1 = f.normalA.x*(128/dist) + 128;
            f.v1 = f.normalA.y*(128/dist) + 128;

            dist = (float)Math.sqrt(f.normalB.x*f.normalB.x + f.normalB.y*f.normalB.y
                    + f.normalB.z*f.normalB.z);

            f.u2 = f.normalB.x*(128/dist) + 128;
            f.v2 = f.normalB.y*(128/dist) + 128;

            dist = (float)Math.sqrt(f.normalC.x*f.normalC.x + f.normalC.y*f.normalC.y
                    + f.normalC.z*f.normalC.z);

            f.u3 = f.normalC.x*(128/dist) + 128;
            f.v3 = f.normalC.y*(128/dist) + 128;

            f = f.next;
        }

        sphereSprite.setRenderer(this.engine);
        sphereSprite.getMaterial().
                setWrapMode(Texture.MODE_REPEAT);
        sphereSprite.getMaterial().
                setOpaquePixels(eyeModel.getTexture(1).getOpaquePixels(),1);
        sphereSprite.setSegmentSize(32);
        sphereSprite.setThickness(1.0f);
        sphereSprite.buildRandomChains( 70, 0, 45.0f, 45.0f, 45.0f, 10.0f);
        // Shares the sphereRotation object that runAnimation updates.
        sphereSprite.setRotation(new VectorCoordinates(sphereRotation));

        //camera
        cameraPath.addPoint3( 0.1f,    -4 ,  0,  0);
        // The camera follows ten keyframes, the last at 45, while looking at the origin set below.
        cameraPath.addPoint3( 0,    -35 ,  0,  5);
        cameraPath.addPoint3( 30,   -40 ,  0, 12);
        cameraPath.addPoint3( 35,   -15 , 10, 16);
        cameraPath.addPoint3( 20,    0 , 20, 20);
        cameraPath.addPoint3( 0,    5 , 30, 25);
        cameraPath.addPoint3(-20,  0 , 20, 30);
        cameraPath.addPoint3(-30,  5 , 30, 37);
        cameraPath.addPoint3(-32,  5 , 32, 40);
        cameraPath.addPoint3(-35,  7 , 35, 45);

        //setup camera position and target
        viewport.setPosition(cameraPath);
        viewport.setTarget(new VectorCoordinates(new Vector32(0, 0, 0)));
        viewport.setFieldOfView(50);
        
        engineTexture = new Texture();
        engineTexture.loadOpaquePixels(
                applet.getImage(applet.getCodeBase(),
                "Images/spe_engi.jpg"),0);

        
        // Set last, once the viewport's path, target and field of view are configured.
        engine.setCamera(viewport);
    }

    /**
     * Sets up texture coordinates of the model to use the texture mapping
     * 
     * @param model model to process
     * 
     */
    public void adjustTextureCoords (MeshModel model)
    {
        // Faces on slot 1 are halved and moved down by 128 in v. Faces on slot 2 are halved and
        // moved by 128 in both u and v. For example, (200, 100) becomes (100, 178) on slot 1 and
        // (228, 178) on slot 2. Faces with any other texture are untouched.
        Face face=model.getFaces();
        for(;face!=null;face=face.next)
        {
            if(face.texture==model.getTexture(1))
            {
                face.u1*=0.5f;
                face.v1*=0.5f;
                face.v1+=128;
                face.u2*=0.5f;
                face.v2*=0.5f;
                face.v2+=128;
                face.u3*=0.5f;
                face.v3*=0.5f;
                face.v3+=128;
            }
            else if(face.texture==model.getTexture(2))
            {
                face.u1*=0.5f;
                face.v1*=0.5f;
                face.u1+=128;
                face.v1+=128;
                face.u2*=0.5f;
                face.v2*=0.5f;
                face.u2+=128;
                face.v2+=128;
                face.u3*=0.5f;
                face.v3*=0.5f;
                face.u3+=128;
                face.v3+=128;
            }
        }
    }
}
