/*
 * Builds and plays a timed fly-through of a textured tunnel with two drone meshes, a water ripple
 * layer and an additive fade-in. The constructor fills the spline and float key tracks, loads
 * bitmaps and models from the applet's code base, and attaches the textures, the ripple effect and
 * the tracks to the camera and meshes. The constructor must finish before renderFrames runs.
 * renderFrames then loops on the shared clock: it scales elapsed time into track time, advances
 * every track, draws the tunnel and the first drone, then the ripple layer and, early on, a sun
 * blend, and presents each frame.
 */
import java.applet.Applet;
import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.DataInputStream;
import java.net.URL;

import syrorex.clip.Camera;
import syrorex.clip.InterpolatedFloatArray;
import syrorex.clip.MeshModel;
import syrorex.clip.Renderer;
import syrorex.clip.SplineCurve;
import syrorex.clip.Texture;
import syrorex.clip.Vertex;
import syrorex.clip.VectorCoordinates;

/**
 * Holds every pixel buffer, key track and model for the scene; the constructor fills them once and
 * renderFrames reads them each frame.
 */
class TunnelScene
{
	Applet applet;
	Renderer renderer;
	ElapsedTimer clock;
	TunnelEffect tunnelEffect;
	ClippedQuad tunnel;
	MeshModel drone;
	MeshModel drone2;
	WaterRippleEffect ship;

	/**
	 * 256*3*100 is 76800 ints, exactly a 256 by 300 image, which matches the grab size used for
	 * tun_rw.jpg; backTexture has the same shape for int_back.jpg.
	 */
	int[] wallTexture = new int[(256 * 3) * 100];
	/**
	 * The remaining buffers each hold a 256 by 256 image, one int per pixel in the default ARGB
	 * layout that PixelGrabber writes.
	 */
	int[] floorTexture = new int[256 * 256];
	int[] fadeTexture = new int[256 * 256];
	int[] fadeOutTexture = new int[256 * 256];
	int[] doorTexture = new int[256 * 256];
	int[] droneBackTexture = new int[256 * 256];
	int[] droneEyeTexture = new int[256 * 256];
	int[] sunTexture = new int[256 * 256];
	int[] volumeTexture = new int[256 * 256];
	int[] backTexture = new int[(256 * 3) * 100];

	// the viewing camera
	Camera viewport = new Camera(512, 300);
	Texture wallMaterial = new Texture();
	Texture floorMaterial = new Texture();
	Texture fadeMaterial = new Texture();
	Texture doorMaterial = new Texture();
	Texture sunMaterial = new Texture();
	Texture backMaterial = new Texture();

	// interpolate keys
	SplineCurve cameraKeys = new SplineCurve(3);
	/**
	 * Each SplineCurve is built with 3 components; addPoint3 takes x, y, z and then the key time,
	 * which runs from 0 to 50 in the same scaled units that renderFrames passes to setParameter.
	 */
	SplineCurve targetKeys = new SplineCurve(3);
	SplineCurve dronePositionKeys = new SplineCurve(3);
	SplineCurve drone2PositionKeys = new SplineCurve(3);
	SplineCurve droneRotationKeys = new SplineCurve(3);
	SplineCurve drone2RotationKeys = new SplineCurve(3);
	/**
	 * One-component tracks hold a single float per key, read back as getValues()[0].
	 */
	InterpolatedFloatArray tunnelDeformationTrack = new InterpolatedFloatArray(1);
	InterpolatedFloatArray lightTrack = new InterpolatedFloatArray(1);
	InterpolatedFloatArray droneTrack = new InterpolatedFloatArray(1);
	SplineCurve shipKeys = new SplineCurve(3);

	Vertex gravity = new Vertex(0.0f, 10.0f, 0.0f);
	VectorCoordinates gravityForce = new VectorCoordinates(gravity);

	// 2d background handler
	SkyBackground background;

	public TunnelScene(Applet applet, Renderer renderer, ElapsedTimer clock,
			TunnelEffect tunnelEffect)
	{
		this.renderer = renderer;
		this.applet = applet;
		this.clock = clock;
		this.tunnelEffect = tunnelEffect;

		// keypoints
		cameraKeys.addPoint3(200.0f, -43.0f, 102.0f, 0.0f);
		// A second key with the same position at 0.1 holds the camera still just after the start.
		// targetKeys does the same for the target.
		cameraKeys.addPoint3(200.0f, -43.0f, 102.0f, 0.1f);
		// The camera loops out along z, reaching z 1200 at time 30, and comes back to z 100 by
		// time 50.
		cameraKeys.addPoint3(160.0f, -53.0f, 4.0f, 2.0f);
		cameraKeys.addPoint3(80.0f, -60.0f, -50.0f, 4.0f);
		cameraKeys.addPoint3(220.0f, -83.0f, 50.0f, 6.0f);
		cameraKeys.addPoint3(270.0f, -86.0f, 250.0f, 8.0f);
		cameraKeys.addPoint3(310.0f, -60.0f, 400.0f, 10.0f);
		cameraKeys.addPoint3(320.0f, -50.0f, 550.0f, 12.0f);
		cameraKeys.addPoint3(200.0f, -40.0f, 640.0f, 14.0f);
		cameraKeys.addPoint3(80.0f, -30.0f, 640.0f, 16.0f);
		cameraKeys.addPoint3(80.0f, -30.0f, 500.0f, 18.0f);
		cameraKeys.addPoint3(90.0f, -30.0f, 350.0f, 20.0f);
		cameraKeys.addPoint3(200.0f, -30.0f, 350.0f, 22.0f);
		cameraKeys.addPoint3(300.0f, -63.0f, 500.0f, 24.0f);
		cameraKeys.addPoint3(350.0f, -63.0f, 720.0f, 26.0f);
		cameraKeys.addPoint3(350.0f, -63.0f, 1000.0f, 28.0f);
		cameraKeys.addPoint3(220.0f, -63.0f, 1200.0f, 30.0f);
		cameraKeys.addPoint3(150.0f, -63.0f, 1100.0f, 32.0f);
		cameraKeys.addPoint3(90.0f, -63.0f, 1000.0f, 34.0f);
		cameraKeys.addPoint3(90.0f, -63.0f, 820.0f, 36.0f);
		cameraKeys.addPoint3(120.0f, -63.0f, 650.0f, 38.0f);
		cameraKeys.addPoint3(120.0f, -63.0f, 550.0f, 40.0f);
		cameraKeys.addPoint3(150.0f, -63.0f, 420.0f, 42.0f);
		cameraKeys.addPoint3(180.0f, -63.0f, 320.0f, 44.0f);
		cameraKeys.addPoint3(205.0f, -63.0f, 330.0f, 46.0f);
		cameraKeys.addPoint3(200.0f, -63.0f, 200.0f, 48.0f);
		cameraKeys.addPoint3(190.0f, -63.0f, 100.0f, 50.0f);

		targetKeys.addPoint3(200.0f, -43.0f, 200.0f, 0.0f);
		targetKeys.addPoint3(200.0f, -43.0f, 200.0f, 0.1f);
		targetKeys.addPoint3(200.0f, -53.0f, 300.0f, 2.0f);
		targetKeys.addPoint3(200.0f, -83.0f, 310.0f, 4.0f);
		targetKeys.addPoint3(250.0f, -83.0f, 300.0f, 6.0f);
		targetKeys.addPoint3(230.0f, -73.0f, 300.0f, 8.0f);
		targetKeys.addPoint3(300.0f, -63.0f, 300.0f, 10.0f);
		// Equal keys here, and again from 22 to 28, hold the target still while the camera moves,
		// so the view turns around a fixed point.
		targetKeys.addPoint3(300.0f, -63.0f, 300.0f, 12.0f);
		targetKeys.addPoint3(325.0f, -63.0f, 325.0f, 14.0f);
		targetKeys.addPoint3(350.0f, -63.0f, 350.0f, 16.0f);
		targetKeys.addPoint3(255.0f, -63.0f, 375.0f, 18.0f);
		targetKeys.addPoint3(200.0f, -63.0f, 400.0f, 20.0f);
		targetKeys.addPoint3(200.0f, -63.0f, 800.0f, 22.0f);
		targetKeys.addPoint3(200.0f, -63.0f, 800.0f, 24.0f);
		targetKeys.addPoint3(200.0f, -63.0f, 800.0f, 26.0f);
		targetKeys.addPoint3(200.0f, -63.0f, 800.0f, 28.0f);
		targetKeys.addPoint3(250.0f, -63.0f, 700.0f, 30.0f);
		targetKeys.addPoint3(275.0f, -63.0f, 700.0f, 32.0f);
		targetKeys.addPoint3(300.0f, -63.0f, 600.0f, 34.0f);
		targetKeys.addPoint3(300.0f, -63.0f, 600.0f, 36.0f);
		targetKeys.addPoint3(300.0f, -63.0f, 700.0f, 38.0f);
		targetKeys.addPoint3(300.0f, -63.0f, 800.0f, 40.0f);
		targetKeys.addPoint3(300.0f, -63.0f, 900.0f, 42.0f);
		targetKeys.addPoint3(300.0f, -63.0f, 50.0f, 44.0f);
		targetKeys.addPoint3(300.0f, -63.0f, 0.0f, 46.0f);
		targetKeys.addPoint3(300.0f, -63.0f, 0.0f, 48.0f);
		targetKeys.addPoint3(300.0f, -63.0f, 0.0f, 50.0f);

		dronePositionKeys.addPoint3(150.0f, -90.0f, 0.0f, 0.0f);
		// Matching keys at 0 and 8 keep the first drone parked through the opening before it sets
		// off along z.
		dronePositionKeys.addPoint3(150.0f, -90.0f, 0.0f, 8.0f);
		dronePositionKeys.addPoint3(250.0f, -90.0f, 400.0f, 18.0f);
		dronePositionKeys.addPoint3(300.0f, -90.0f, 800.0f, 35.0f);
		dronePositionKeys.addPoint3(100.0f, -70.0f, 800.0f, 45.0f);
		dronePositionKeys.addPoint3(120.0f, -70.0f, 500.0f, 50.0f);

		droneRotationKeys.addPoint3(0.0f, 0.0f, 0.0f, 0.0f);
		droneRotationKeys.addPoint3(0.0f, 0.0f, 0.0f, 18.0f);
		// Only the y rotation changes, by 256 between each key from time 18 onward, while x and z
		// stay zero.
		droneRotationKeys.addPoint3(0.0f, 256.0f, 0.0f, 35.0f);
		droneRotationKeys.addPoint3(0.0f, 512.0f, 0.0f, 45.0f);
		droneRotationKeys.addPoint3(0.0f, 768.0f, 0.0f, 50.0f);

		// The second drone starts 100 units behind the first along z and has no keys after time
		// 35.
		drone2PositionKeys.addPoint3(250.0f, -90.0f, -100.0f, 0.0f);
		drone2PositionKeys.addPoint3(250.0f, -90.0f, -100.0f, 8.0f);
		drone2PositionKeys.addPoint3(250.0f, -90.0f, 400.0f, 18.0f);
		drone2PositionKeys.addPoint3(250.0f, -90.0f, 400.0f, 35.0f);

		drone2RotationKeys.addPoint3(0.0f, 0.0f, 0.0f, 0.0f);
		drone2RotationKeys.addPoint3(0.0f, 0.0f, 0.0f, 35.0f);

		// tunnel deformation track
		tunnelDeformationTrack.addPoint1(0.0f, 0.0f);
		tunnelDeformationTrack.addPoint1(0.0f, 5.0f);
		// Ramps from 0 to 1 between times 5 and 7 and back to 0 by 14; renderFrames passes the
		// value straight to setDeformation each frame.
		tunnelDeformationTrack.addPoint1(1.0f, 7.0f);
		tunnelDeformationTrack.addPoint1(1.0f, 12.0f);
		tunnelDeformationTrack.addPoint1(0.0f, 14.0f);
		tunnelDeformationTrack.addPoint1(0.0f, 44.0f);
		tunnelDeformationTrack.addPoint1(1.0f, 46.0f);
		tunnelDeformationTrack.addPoint1(1.0f, 35.0f);

		// on/off track for the water effect
		lightTrack.addPoint1(0.0f, 0.0f);
		// Keys 0.1 apart give near-instant switches between 0 and 1, and renderFrames tests
		// against 0.5, so the effect is on roughly from 10.1 to 13, 16.1 to 19, 30.1 to 32, 33.1
		// to 35 and 39.1 to 40.
		lightTrack.addPoint1(0.0f, 10.0f);
		lightTrack.addPoint1(1.0f, 10.1f);
		lightTrack.addPoint1(1.0f, 13.0f);
		lightTrack.addPoint1(0.0f, 13.1f);
		lightTrack.addPoint1(0.0f, 16.0f);
		lightTrack.addPoint1(1.0f, 16.1f);
		lightTrack.addPoint1(1.0f, 19.0f);
		lightTrack.addPoint1(0.0f, 19.1f);
		lightTrack.addPoint1(0.0f, 30.0f);
		lightTrack.addPoint1(1.0f, 30.1f);
		lightTrack.addPoint1(1.0f, 32.0f);
		lightTrack.addPoint1(0.0f, 32.1f);
		lightTrack.addPoint1(0.0f, 33.0f);
		lightTrack.addPoint1(1.0f, 33.1f);
		lightTrack.addPoint1(1.0f, 35.0f);
		lightTrack.addPoint1(0.0f, 35.1f);
		lightTrack.addPoint1(0.0f, 39.0f);
		lightTrack.addPoint1(1.0f, 39.1f);
		lightTrack.addPoint1(1.0f, 40.0f);
		lightTrack.addPoint1(0.0f, 40.1f);

		// on/off track, advanced each frame but not read
		droneTrack.addPoint1(0.0f, 0.0f);
		droneTrack.addPoint1(0.0f, 14.0f);
		droneTrack.addPoint1(1.0f, 15.0f);
		droneTrack.addPoint1(1.0f, 17.5f);
		droneTrack.addPoint1(0.0f, 17.6f);
		droneTrack.addPoint1(0.0f, 35.0f);

		// key animation for the ship
		shipKeys.addPoint3(0.0f, 0.0f, 0.0f, 0.0f);
		// Only the y value moves: held at 0 until 9, up to 1000 at 11, then back to 0 by 19.
		shipKeys.addPoint3(0.0f, 0.0f, 0.0f, 9.0f);
		shipKeys.addPoint3(0.0f, 1000.0f, 0.0f, 11.0f);
		shipKeys.addPoint3(0.0f, 800.0f, 0.0f, 14.0f);
		shipKeys.addPoint3(0.0f, 0.0f, 0.0f, 19.0f);
		shipKeys.addPoint3(0.0f, 256.0f, 0.0f, 35.0f);
		shipKeys.addPoint3(0.0f, 0.0f, 0.0f, 50.0f);

		// load the texture bitmaps
		grabImagePixels(applet.getImage(applet.getCodeBase(),
				"Images/tun_rw.jpg"), wallTexture, 256, 300);
		// Each grab copies one image into its int buffer at the given width and height; only the
		// wall and back images use 256 by 300.
		grabImagePixels(applet.getImage(applet.getCodeBase(),
				"Images/tun_f.jpg"), floorTexture, 256, 256);
		grabImagePixels(applet.getImage(applet.getCodeBase(),
				"Images/tun_fad.jpg"), fadeTexture, 256, 256);
		grabImagePixels(applet.getImage(applet.getCodeBase(),
				"Images/tun_fado.jpg"), fadeOutTexture, 256, 256);
		grabImagePixels(applet.getImage(applet.getCodeBase(),
				"Images/tun_door.jpg"), doorTexture, 256, 256);
		grabImagePixels(applet.getImage(applet.getCodeBase(),
				"Images/tun_drba.jpg"), droneBackTexture, 256, 256);
		grabImagePixels(applet.getImage(applet.getCodeBase(),
				"Images/tun_drey.jpg"), droneEyeTexture, 256, 256);
		grabImagePixels(applet.getImage(applet.getCodeBase(),
				"Images/int_sun.jpg"), sunTexture, 256, 256);
		grabImagePixels(applet.getImage(applet.getCodeBase(),
				"Images/tun_volu.jpg"), volumeTexture, 256, 256);
		grabImagePixels(applet.getImage(applet.getCodeBase(),
				"Images/int_back.jpg"), backTexture, 256, 300);

		// load the tunnel/drone 3d models
		try
		{
			// The tunnel file is read as a ClippedQuad, and both drones are read from the same
			// Models/drone file, giving two separate meshes that receive the same bitmaps below.
			tunnel = new ClippedQuad(
					new DataInputStream((new URL(applet.getCodeBase(),
							"Models/tunnel")).openStream()));
			drone = new MeshModel(
					new DataInputStream((new URL(applet.getCodeBase(),
							"Models/drone")).openStream()));
			drone2 = new MeshModel(
					new DataInputStream((new URL(applet.getCodeBase(),
							"Models/drone")).openStream()));
		}
		catch (Exception e)
		{
			// Any failure to open or parse a model ends the whole JVM with status 1, because every
			// later step dereferences these objects.
			System.err.println("Could not load 3d model files for tunnel part!");
			System.exit(1);
		}

		// create the background layers
		background = new SkyBackground(renderer);
		background.setPixels(backTexture);

		// hook up tunnel renderer
		tunnel.setContainer(renderer);

		// apply tunnel texture maps
		tunnel.getTexture(0).setOpaquePixels(wallTexture, 0);
		// Slot numbers refer to the texture indices defined inside the loaded tunnel model.
		tunnel.getTexture(1).setOpaquePixels(floorTexture, 0);
		tunnel.getTexture(2).setOpaquePixels(fadeTexture, 0);
		tunnel.getTexture(3).setOpaquePixels(fadeOutTexture, 0);
		tunnel.getTexture(4).setOpaquePixels(doorTexture, 0);

		// apply drone texture mappings
		drone.setContainer(renderer);
		// Drone slot 0 is left as loaded; only slots 1 and 2 receive the back and eye bitmaps.
		drone.getTexture(1).setOpaquePixels(droneBackTexture, 0);
		drone.getTexture(2).setOpaquePixels(droneEyeTexture, 0);

		drone2.setContainer(renderer);
		drone2.getTexture(1).setOpaquePixels(droneBackTexture, 0);
		drone2.getTexture(2).setOpaquePixels(droneEyeTexture, 0);

		// the water effect
		ship = new WaterRippleEffect(volumeTexture);
		ship.setPixelRenderer(tunnelEffect);
		tunnel.setPolygon(ship);
		ship.setPeer(drone);
		drone.setChild(ship);

		// set starting positions for objects in tunnel scene
		viewport.setPosition(cameraKeys);
		// The camera looks from a point on cameraKeys toward a point on targetKeys, both evaluated at
		// the same track time.
		viewport.setTarget(targetKeys);
		// The tracks are passed in as objects; the loop only calls setParameter on them, after
		// which update and computeViewMatrix work from the advanced tracks.
		drone.setPosition(dronePositionKeys);
		drone.setRotation(droneRotationKeys);
		drone2.setPosition(drone2PositionKeys);
		drone2.setRotation(drone2RotationKeys);
		ship.setRotation(shipKeys);
	}

	/**
	 * Draws frames until endTime - startTime clock seconds have passed since startTime; if that
	 * span is zero or negative, no frame is drawn.
	 */
	public void renderFrames(float startTime, float endTime)
	{
		int i;
		float angle, t, phase;
		float d, h;


		// Filled only during the fade; each of the 256 entries holds an intensity from 0 to 255.
		int palette[] = new int[256];

		// set culling, depth and bucket sorting modes
		renderer.setCullMode(Renderer.CULL_NONE);
		renderer.setFillColor(Renderer.DEPTH_OFF);
		renderer.setSortMode(Renderer.MODE_BUCKETED);
		renderer.configureBuckets(1600, 5.0f, 2000.0f);

		// set up field of view and set active camera
		viewport.setFieldOfView(50.0f);
		// The field of view and active camera are set before the loop, and the ripple effect is
		// given the same viewport.
		renderer.setCamera(viewport);
		ship.setViewport(viewport);

		// draw loop
		while ((t = clock.getElapsedSeconds() - startTime) < (endTime - startTime))
		{
			// scale the time line
			t = t * 1.23f;

			// advance keypoint tracks
			cameraKeys.setParameter(t);
			// Every track is advanced before any value is read or any view matrix is computed, so
			// all parts of a frame use one time. For example, 10 clock seconds become track time
			// 12.3, and the last key at 50 is reached after about 40.7 clock seconds.
			targetKeys.setParameter(t);
			dronePositionKeys.setParameter(t);
			droneRotationKeys.setParameter(t);
			drone2PositionKeys.setParameter(t);
			drone2RotationKeys.setParameter(t);

			// animate pixel layers
			tunnelDeformationTrack.setParameter(t);
			lightTrack.setParameter(t);
			droneTrack.setParameter(t);
			shipKeys.setParameter(t);

			// adjust warp control point position
			tunnel.setDeformation(tunnelDeformationTrack.getValues()[0]);

			// enable the water effect only if switched on
			// by animation layer
			if (lightTrack.getValues()[0] > 0.5f)
				ship.enabled = true;
			else
				ship.enabled = false;

			// clear the frame
			renderer.clearPixels(0xff000000);

			// draw elements while coordinate systems are automatically updated
			tunnel.update(viewport.computeViewMatrix());
			// The scale is set again every frame, before update.
			drone.setScale(3.5f);
			drone.update(viewport.computeViewMatrix());

			tunnel.render();
			drone.render();

			// flush comes after both meshes are submitted and before ship.render, so the ripple
			// layer is drawn after the sorted geometry.
			renderer.flush();
			ship.render();

			// fade in during the first two seconds
			if (t < 2.0f)
			{
				// The fade runs on scaled time, so it lasts 2/1.23, about 1.6 clock seconds, while
				// matte climbs from 0 toward 1.
				float matte = t / 2.0f;

				// set up vertex fx palette 
				for (i = 0; i < 256; i++)
				{
					// angle sweeps from 0 to just under 2*pi across the 256 entries, so each sine
					// term completes a whole number of cycles over the palette.
					angle = ((3.14159f * i) / 128.0f);
					phase = t * 0.3f;

					// d is centred on 128: the six amplitudes sum to 52.4, and times 2.4 that
					// gives at most 125.76, so d stays within about 2.2 to 253.8.
					d = (float) ((Math.sin(angle * 13.0f + phase * 1.5f) * 6.8f
							+ Math.cos(angle * 17.0f - phase * 1.1f) * 12.9f
							+ Math.cos(angle * 4.0f + phase * 1.2f) * 2.2f
							+ Math.sin(angle * 9.0f + phase * 1.6f) * 9.5
							+ Math.sin(angle * 6.0f + phase * 1.4f) * 5.7f
							+ Math.sin(angle * 11.0f + phase * 0.9f) * 15.3f)
							* 2.4f + 128.0);

					// Worked example at matte 0.5 and d 128: 16384/340 is about 48.2, halved to
					// 24.1, plus 127.5 gives 151.6, times 0.5 gives 75.8, stored as 75. At matte 0
					// every entry is 255, and all entries fall toward 0 as matte nears 1.
					h = (matte * d * d) / 340.0f
							+ (255.0f * (1.0f - matte));
					h = h * (1.0f - matte);

					// The clamp keeps every entry within 0 to 255 before the int cast.
					if (h < 0.0f)
						h = 0.0f;
					if (h > 255.0f)
						h = 255.0f;

					palette[i] = (int) h;
				}

				// The third argument also grows with matte: it is 0 at the start and
				// (int)(361*0.5) = 180 at t = 1.
				tunnelEffect.blendAdditive(sunTexture, 0, (int) (361 * matte),
						palette);
			}

			// present the image to the viewer
			renderer.present();
		}
	}

	// load a bitmap using a PixelGrabber
	private void grabImagePixels(Image i, int pixels[], int width, int height)
	{
		// The scan width equals width and the offset is 0, so row y starts at pixels[y*width]; the
		// buffer must hold at least width*height ints.
		PixelGrabber g = new PixelGrabber(i, 0, 0, width, height, pixels, 0,
				width);

		try
		{
			// grabPixels blocks the calling thread until the pixels are delivered or the grab
			// ends.
			g.grabPixels();
		}
		catch (InterruptedException e)
		{
			// On interruption only a message is printed, and the buffer keeps whatever was copied,
			// with zeros elsewhere because new int arrays start at zero.
			System.out.println("[error] when grabbing pixels");
		}
	}
}
