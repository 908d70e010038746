// Starts the stand-in servers of this machine once per JVM: the brand web server and message box
// (BrandWebServer), the push API server and its MQTT broker (PushServer). The app reaches them
// through the hosts file and trust store in stubs/ given to the JVM.
package standin;

import java.io.File;

public final class StandIns {
    private static BrandWebServer brand;
    private static PushServer push;

    private StandIns() {
    }

    /** A file of the project, whatever folder the JVM runs in below it. */
    static File file(String path) {
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (!new File(dir, path).exists() && dir.getParentFile() != null) dir = dir.getParentFile();
        return new File(dir, path);
    }

    public static synchronized void start() throws Exception {
        if (push == null) {
            push = new PushServer();
            brand = new BrandWebServer(push);
        }
    }

    /** Takes the brand web server down (its port refuses), as when it can't be reached. */
    public static synchronized void stopBrand() {
        brand.stop();
    }

    public static synchronized void startBrand() throws Exception {
        brand.start();
    }

    public static BrandWebServer brand() {
        return brand;
    }

    public static PushServer push() {
        return push;
    }
}
