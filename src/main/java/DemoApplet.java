import java.applet.Applet;
import java.awt.GridLayout;

import syrorex.clip.Renderer;

/**
 * The start: shows the main surface and plays the six parts back to back on one timer.
 */
public class DemoApplet extends Applet implements Runnable
{
    Renderer surface;
    ElapsedTimer timer;

    IntroScene2 introScene2;
    TunnelScene tunnelScene;
    SpaceEyeScene spaceEyeScene;
    DemoScene demoScene;
    WireScene wireScene;
    IntroScene introScene;

    public void init()
    {
        surface = new Renderer(512, 300, 0);
        setLayout(new GridLayout());
        add(surface);

        TunnelEffect tunnelEffect = new TunnelEffect();
        tunnelEffect.setSurface(surface);
        timer = new ElapsedTimer();

        introScene2 = new IntroScene2(this, surface, timer, tunnelEffect);
        tunnelScene = new TunnelScene(this, surface, timer, tunnelEffect);
        spaceEyeScene = new SpaceEyeScene(this, surface, timer, tunnelEffect);
        demoScene = new DemoScene(this, surface, timer, tunnelEffect);
        wireScene = new WireScene(this, surface, timer, tunnelEffect);
        introScene = new IntroScene(this, surface, timer, tunnelEffect);
    }

    public void start()
    {
        new Thread(this).start();
    }

    /**
     * Each part plays from its start to its end time on the timer, in seconds.
     */
    public void run()
    {
        timer.setElapsedSeconds(0);
        introScene2.playIntro(0, 40);
        tunnelScene.renderFrames(40, 80);
        spaceEyeScene.runAnimation(80, 125);
        demoScene.animate(125, 155);
        wireScene.playWireScene(155, 175);
        introScene.playIntro(175, 195);
    }
}
