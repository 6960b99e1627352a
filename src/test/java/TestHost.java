import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Toolkit;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;

/**
 * Does the host's part for an applet under test: its code base is a folder, and its context
 * loads images from there.
 */
class TestHost
{
    static <T extends Applet> T host(T applet, File codeBase) throws Exception
    {
        URL base = codeBase.toURI().toURL();
        Object stub = Proxy.newProxyInstance(TestHost.class.getClassLoader(),
            new Class<?>[] {AppletStub.class, AppletContext.class},
            (proxy, method, args) -> switch (method.getName())
            {
                case "getCodeBase", "getDocumentBase" -> base;
                case "getAppletContext" -> proxy;
                case "getImage" -> Toolkit.getDefaultToolkit().createImage((URL) args[0]);
                case "isActive" -> true;
                default -> null;
            });
        applet.setStub((AppletStub) stub);
        return applet;
    }
}
