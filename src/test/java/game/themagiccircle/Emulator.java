package game.themagiccircle;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.BiConsumer;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;

/**
 * Starts the game afresh from GameMID in MicroEmulator (Headless, in-process, memory RMS), then
 * runs a static test method of the given class through the MIDlet's class loader, so that the
 * method sees the running game's classes. The method reaches the emulator through Play.host.
 */
final class Emulator {

    static void run(Class<?> test, String method) throws Throwable {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] { "--quiet", "--resizableDevice", "240", "299", "--appclassloader", "delegating",
                "--appclasspath", "target/classes" + File.pathSeparator + "target/test-classes",
                "--propertiesjad", "target/themagiccircle.jad", "game.themagiccircle.GameMID" });
        ClassLoader loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        Field host = loader.loadClass(Play.class.getName()).getDeclaredField("host");
        host.setAccessible(true);
        host.set(null, (BiConsumer<String, int[]>) Emulator::send);
        Method m = loader.loadClass(test.getName()).getDeclaredMethod(method);
        m.setAccessible(true);
        try {
            m.invoke(null);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** Hands an event to the display as MicroEmulator's window does; "resize" turns the screen. */
    private static void send(String event, int[] args) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        try {
            if (event.equals("pauseApp")) {
                MIDletBridge.getMIDletAccess().pauseApp();
            } else if (event.equals("startApp")) {
                MIDletBridge.getMIDletAccess().startApp();
            } else if (event.equals("resize")) {
                ((DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay())
                        .setDisplayRectangle(new Rectangle(0, 0, args[0], args[1]));
                display.sizeChanged();
            } else if (args.length == 1) {
                DisplayAccess.class.getMethod(event, int.class).invoke(display, args[0]);
            } else {
                DisplayAccess.class.getMethod(event, int.class, int.class).invoke(display, args[0], args[1]);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
