import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import javax.microedition.rms.RecordStore;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The real MIDlet in MicroEmulator, headless, in this JVM (one per test class), played as a player:
 * taps and keys go through the host's display; state is read by reflection through the MIDlet's loader.
 */
final class Game {
    /**
     * Milliseconds per frame. midFrame sleeps half of it, 33 ms.
     */
    static final int FRAME = 66;
    static ClassLoader loader;
    static MIDletAccess midlet;

    /** Starts SYN_SSSI on the language list, with a "memory" save or a "file" one in a new home. */
    static void start(String rms) throws Exception {
        if (rms.equals("file") && loader == null) // stores under ${user.home}/.microemulator; a restart keeps them
            System.setProperty("user.home", Files.createTempDirectory("syn").toString());
        Headless.main(new String[] { "--resizableDevice", "360", "640", "--propertiesjad", "SYN_SSSI.jad",
                "--rms", rms, "SYN_SSSI" });
        midlet = MIDletBridge.getMIDletAccess();
        // Fields are read through the loader that loaded the MIDlet, where the running game's
        // statics live.
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        if (!MIDletBridge.getCurrentMIDlet().getClass().getName().equals("SYN_SSSI"))
            fail("MicroEmulator did not start SYN_SSSI (see the log)");
        waitFor("the language list (screen 12)", () -> num("screenState") == 12 && num("stateStep") == 0);
        // setCurrent is queued: until the canvas is current, the host drops taps, keys and resizes
        waitFor("the canvas shown", () -> display() != null && display().getCurrent() == get("SYN_SSSI.canvas"));
    }

    static Class<?> type(String name) throws ClassNotFoundException { return Class.forName(name, true, loader); }

    /** "name": a static or canvas field of GameCanvas; "Class.name": a static of that class. */
    static Object get(String path) { return field(path, false, null); }

    static void set(String path, Object value) { field(path, true, value); }

    private static Object field(String path, boolean write, Object value) {
        int dot = path.indexOf('.');
        try {
            // With no dot, dot is -1 and substring(0) is the whole path, looked up on GameCanvas.
            Field f = type(dot < 0 ? "GameCanvas" : path.substring(0, dot)).getDeclaredField(path.substring(dot + 1));
            f.setAccessible(true);
            // SYN_SSSI.canvas must be static, or this lookup would call itself without end.
            Object owner = Modifier.isStatic(f.getModifiers()) ? null : get("SYN_SSSI.canvas");
            if (!write)
                return f.get(owner);
            f.set(owner, value);
            return null;
        } catch (ReflectiveOperationException e) {
            // A reflection failure fails the test with the path it could not reach.
            throw new AssertionError("cannot reach " + path, e);
        }
    }

    static int num(String path) { return ((Number) get(path)).intValue(); }

    static boolean flag(String path) { return (Boolean) get(path); }

    static void waitFor(String what, BooleanSupplier condition) { waitFor(what, condition, 10000); }

    static void waitFor(String what, BooleanSupplier condition, long timeout) {
        long end = System.currentTimeMillis() + timeout;
        // The condition is polled every 2 ms on the test thread while the game loop runs on its
        // own.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out after " + timeout + " ms waiting for " + what + " (screenState="
                        + get("screenState") + ", stateStep=" + get("stateStep") + ")");
            sleep(2);
        }
    }

    static void sleep(long ms) {
        try { Thread.sleep(ms); } catch (InterruptedException e) { throw new AssertionError(e); }
    }

    /** n more frames of GameCanvas.run begin. */
    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            // The value is boxed, so equals compares it; it changes once per frame.
            Object t = get("lastFrameTime");
            waitFor("the next frame", () -> !get("lastFrameTime").equals(t));
        }
    }

    static DisplayAccess display() { return midlet.getDisplayAccess(); }

    static void hold(int x, int y) {
        display().pointerPressed(x, y);
        // The wait ends only once the canvas has recorded the press.
        waitFor("the press at " + x + "," + y, () -> num("pointerX") == x && num("pointerY") == y);
    }

    static void release() {
        // The display is gone once a tap has ended the MIDlet.
        if (display() != null)
            display().pointerReleased(-1, -1);
        // -1 is the game's pointerX for no finger, or the canvas is gone because the MIDlet ended.
        waitFor("the release", () -> get("SYN_SSSI.canvas") == null || num("pointerX") == -1);
    }

    /** Half a frame into the next frame: the loop has read the pointer and sleeps. */
    static void midFrame() {
        frames(1);
        sleep(FRAME / 2);
    }

    /** Presses while the loop sleeps, lifts once the effect is seen: a held finger acts each frame. */
    static void tap(int x, int y, String effect, BooleanSupplier condition) {
        midFrame();
        hold(x, y);
        try {
            waitFor(effect + " after a tap at " + x + "," + y, condition, 5000);
        } finally {
            // The finger is released even when the wait fails, so it is not held into the next
            // step.
            release();
        }
    }

    /** A tap held for exactly one frame. */
    static void tap(int x, int y) {
        midFrame();
        hold(x, y);
        // Exactly one frame sees the press.
        midFrame();
        release();
    }

    /** A tap at the centre of the rectangle {x, y, w, h} at r[i]. */
    static void tapRect(int[] r, int i, String effect, BooleanSupplier condition) {
        // i is the offset of x in a flat array of rectangles, four values each. For r = {0, 0, 80,
        // 40}, i 0 taps 40, 20.
        tap(r[i] + r[i + 2] / 2, r[i + 1] + r[i + 3] / 2, effect, condition);
    }

    static void tapRect(int[] r, int i) { tap(r[i] + r[i + 2] / 2, r[i + 1] + r[i + 3] / 2); }

    /**
     * The soft keys sit in the bottom corners, inside the 80 by 80 squares MenuScreen tests.
     */
    static void leftKey(String effect, BooleanSupplier condition) { tap(40, 600, effect, condition); }

    static void rightKey(String effect, BooleanSupplier condition) { tap(320, 600, effect, condition); }

    /** String id of a language's file (0 EN, 1 FR, 2 GER, 3 IT, 4 ESP). */
    static String string(int language, int id) throws Exception {
        String name = "/STR_ID_" + new String[] { "EN", "FR", "GER", "IT", "ESP" }[language] + ".bin";
        // Splitting with -1 keeps trailing empty strings, so ids stay aligned. ISO-8859-1 maps
        // each byte to one char.
        return new String(Game.class.getResourceAsStream(name).readAllBytes(), "ISO-8859-1").split("<>", -1)[id];
    }

    /** Taps a language row, then the select key: the sound prompt (9) opens. */
    static void chooseLanguage(int i) {
        // Rows are 55 apart from y 160, so row 4 is at 380.
        tap(180, 160 + i * 55, "row " + i + " selected", () -> num("menuSelection") == i);
        leftKey("the sound prompt (screen 9)", () -> num("screenState") == 9);
    }

    /** Answers the sound prompt, waits out the logos, taps the splash and waits for the menu. */
    static void toMainMenu(boolean sound) {
        waitFor("the sound prompt", () -> num("stateStep") == 0 && flag("showingSound"));
        tap(sound ? 40 : 320, 600, "the sound answer", () -> !flag("showingSound"));
        if (flag("soundOn") != sound)
            fail("the sound prompt's answer: sound on should be " + sound);
        waitFor("the splash (screen 0)", () -> num("screenState") == 0 && flag("splashReady"));
        tap(180, 320, "the main menu (screen 1)", () -> num("screenState") == 1);
        waitFor("the main menu to load", () -> flag("menuReady"));
    }

    /** The right arrow to the item, then the centre button. */
    static void openMenuItem(int item, int screen) {
        int[] r = (int[]) get("buttonRects");
        while (num("menuSelection") != item) {
            // The selection wraps after six items: from 5 to 0.
            int next = (num("menuSelection") + 1) % 6;
            tapRect(r, 4, "menu item " + next, () -> num("menuSelection") == next);
        }
        // lifted as the screen changes, before its first frame could see the finger
        tapRect(r, 8, "screen " + screen, () -> num("screenState") == screen);
        waitFor("screen " + screen + " to set up", () -> num("stateStep") == 0);
    }

    /** The save's record, from the host's record store. */
    static byte[] readSave() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("SYN_SSSI", false);
        // This is the first record, the same one ByteDecoder.open picks.
        byte[] record = rs.getRecord(rs.enumerateRecords(null, null, false).nextRecordId());
        rs.closeRecordStore();
        return record;
    }

    /** Writes the save's record (creating it). */
    static void writeSave(byte[] record) throws Exception {
        RecordStore rs = RecordStore.openRecordStore("SYN_SSSI", true);
        // This creates the record the way ByteDecoder.open does on first use.
        if (rs.getNumRecords() == 0)
            rs.addRecord(record, 0, record.length);
        else
            rs.setRecord(rs.enumerateRecords(null, null, false).nextRecordId(), record, 0, record.length);
        rs.closeRecordStore();
    }
}
