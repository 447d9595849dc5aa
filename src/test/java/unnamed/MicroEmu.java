package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: runs the MIDlet inside MicroEmulator 2.0.4 in the test JVM, without a window, on
 * a 176x149 screen. Its classes come from the test class path, so tests read the game's statics.
 * This is what org.microemu.app.Headless.main() does (NoUi display, J2SE device, in-memory RMS),
 * but keeps the Common instance and lets each test choose RMS / JAD / class loader.
 *
 * One MIDlet at a time per JVM: MicroEmulator keeps its state in statics
 * (MIDletBridge, DeviceFactory, Launcher). Always call {@link #destroy()} (e.g. in @After).
 */
public final class MicroEmu {

    /** MIDP key codes of MicroEmulator's default device. */
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, SELECT = -5,
            UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, CLEAR = -8;

    /** The last URL the MIDlet asked the platform to open. */
    public static volatile String requested;

    private final EmulatorContext context;
    private final Common common;
    private final MIDlet midlet;

    private MicroEmu(EmulatorContext context, Common common, MIDlet midlet) {
        this.context = context;
        this.common = common;
        this.midlet = midlet;
    }

    public static Builder builder(String midletClassName) {
        return new Builder(midletClassName);
    }

    public static final class Builder {
        private final String midletClass;
        private String jad;
        private RecordStoreManager rms;
        /**
         * Used only if this start is the first in the JVM; see CONTEXT.
         */
        private Class<? extends J2SEDevice> device = J2SEDevice.class;

        private Builder(String midletClass) {
            this.midletClass = midletClass;
        }

        /** A .jad (or any "Key: value" file) whose properties getAppProperty() returns. */
        public Builder jad(String path) {
            this.jad = path;
            return this;
        }

        /** Reuse one store manager across starts to test persistence; default: fresh in-memory. */
        public Builder recordStoreManager(RecordStoreManager m) {
            this.rms = m;
            return this;
        }

        /** The device class; only the first start in a JVM makes the device, later ones reuse it. */
        public Builder device(Class<? extends J2SEDevice> deviceClass) {
            this.device = deviceClass;
            return this;
        }

        public MicroEmu start() {
            // Every start shares CONTEXT, because the device made at the first start paints into
            // it.
            EmulatorContext ctx = CONTEXT;
            Common common = new Common(ctx);
            List<String> params = new ArrayList<>();
            if (rms != null) {
                common.setRecordStoreManager(rms); // initParams keeps a preset manager
            } else {
                params.add("--rms");
                params.add("memory"); // fresh, empty RMS per start (what Headless does)
            }
            params.add("--usesystemclassloader");
            params.add("--quiet");
            params.add("--resizableDevice");
            params.add("176");
            params.add("149");
            if (jad != null) {
                params.add("--propertiesjad");
                params.add(jad);
            }
            params.add(midletClass);
            DeviceEntry device = new DeviceEntry("Default device", null,
                    "org/microemu/device/default/device.xml", true, false);
            // this.device is the builder's device class; the local device is the descriptor entry.
            common.initParams(params, device, this.device);
            common.initMIDlet(true); // synchronous: constructor + startApp() have run on return
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            // After a failed start the current MIDlet can be null or another one, such as
            // MicroEmulator's Launcher, so the class name is compared.
            if (m == null || !m.getClass().getName().equals(midletClass)) {
                throw new IllegalStateException("MIDlet did not start, current=" + m
                        + " (see MicroEmulator log above)");
            }
            return new MicroEmu(ctx, common, m);
        }
    }

    /**
     * One context per JVM: initParams() creates the Device (DeviceFactory, static) only on the
     * first start and later starts reuse it, and that device paints into the context it was
     * created with. DeviceFactory.setDevice(null) is not possible (NPE).
     */
    private static final EmulatorContext CONTEXT = new HeadlessContext();

    /** Same EmulatorContext as org.microemu.app.Headless uses. */
    private static final class HeadlessContext implements EmulatorContext {
        private final DisplayComponent displayComponent = new NoUiDisplayComponent();
        private final InputMethod inputMethod = new J2SEInputMethod();
        private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
        private final FontManager fontManager = new J2SEFontManager();

        public DisplayComponent getDisplayComponent() { return displayComponent; }
        public InputMethod getDeviceInputMethod() { return inputMethod; }
        public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
        public FontManager getDeviceFontManager() { return fontManager; }
        public java.io.InputStream getResourceAsStream(String name) {
            // Names resolve against the running MIDlet's class, so a name without a leading slash
            // is relative to its package.
            return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
        }
        public boolean platformRequest(String url) {
            // Nothing is opened; tests read the URL from requested.
            requested = url;
            return false;
        }
    }

    public MIDlet midlet() { return midlet; }

    public Common common() { return common; }


    public Displayable current() { return Display.getDisplay(midlet).getCurrent(); }

    /** Waits until the current Displayable is of the given class name (e.g. "unnamed.GolfGame"). */
    public Displayable awaitCurrent(String className, long timeoutMs) {
        // Polls every 10 ms through waitUntil.
        waitUntil(() -> current() != null && current().getClass().getName().equals(className),
                timeoutMs, "current displayable is " + className);
        return current();
    }

    /** Null once the MIDlet is destroyed (events sent then are dropped). */
    private DisplayAccess displayAccess() {
        // After destroyMIDletContext the context is gone, so each step can yield null.
        org.microemu.MIDletContext ctx = MIDletBridge.getMIDletContext(midlet);
        org.microemu.MIDletAccess access = ctx == null ? null : ctx.getMIDletAccess();
        return access == null ? null : access.getDisplayAccess();
    }

    /** Queued on MicroEmulator's event thread, exactly like a real key; returns immediately. */
    public void keyPressed(int keyCode) {
        DisplayAccess da = displayAccess();
        // After destroy the key is dropped, so pressing once the MIDlet has ended does not throw.
        if (da != null) {
            da.keyPressed(keyCode);
        }
    }

    public void keyReleased(int keyCode) {
        DisplayAccess da = displayAccess();
        if (da != null) {
            da.keyReleased(keyCode);
        }
    }

    /** Holds the key for three frames, as a player's tap does. */
    public void press(int keyCode) {
        keyPressed(keyCode);
        sleep(3 * GameBase.FRAME_MS);
        keyReleased(keyCode);
        // The gap after the release lets the game see the key up before the next press. All
        // timings scale with GameBase.FRAME_MS.
        sleep(GameBase.FRAME_MS);
    }

    /** Moves the focus down to row and presses fire. */
    public void choose(int row) {
        // This relies on focus wrapping. The row must exist on the current page, or this never
        // returns.
        while (BaseScreen.focusRow != row) {
            press(DOWN);
        }
        press(SELECT);
    }

    /** Once the menu page shows, moves down row times and presses fire. */
    public void choose(int page, int row) {
        awaitPage(page);
        // Counts from wherever the page puts the focus, whereas choose(row) targets an absolute
        // row.
        for (int i = 0; i < row; i++) {
            press(DOWN);
        }
        press(SELECT);
    }

    /** Waits until menu page is shown and no screen wipe runs. */
    public static void awaitPage(int page) {
        waitUntil(() -> BaseScreen.getMode() == page && !GameBase.isBusy(), 10000, "page " + page);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, so the next waitUntil that has to sleep fails with
            // "interrupted".
            Thread.currentThread().interrupt();
        }
    }


    /** True once the MIDlet called notifyDestroyed() (MicroEmulator then switches to its Launcher). */
    public boolean isDestroyed() { return MIDletBridge.getCurrentMIDlet() != midlet; }

    public static void waitUntil(BooleanSupplier cond, long timeoutMs, String what) {
        // The deadline is checked only while the condition is false, so a condition met during the
        // last poll still passes. Overshoot is up to one 10 ms sleep.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + timeoutMs + " ms waiting for: " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError("interrupted", e);
            }
        }
    }

    /**
     * Stops the MIDlet if it is still running: destroyApp(true) + the same path as
     * notifyDestroyed(). Never calls System.exit (only "--quit" would).
     */
    public void destroy() {
        org.microemu.MIDletContext ctx = MIDletBridge.getMIDletContext(midlet);
        // Calling it twice, or after the MIDlet ended itself, does nothing. notifyDestroyed needs
        // the context, so the context is removed only afterwards.
        if (!isDestroyed() && ctx != null) {
            MIDletBridge.getMicroEmulator().notifyDestroyed(ctx); // calls destroyApp(true)
            MIDletBridge.destroyMIDletContext(ctx);
        }
    }
}
