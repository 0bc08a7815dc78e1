import static org.junit.Assert.fail;

import java.lang.reflect.Field;

/** Plays the level the way a player does: Start, the choice, and jumps aimed by holding the tap. */
final class Level {
    private Level() {
    }

    /** From a fresh start to a loaded level: kind 1 arcade, 2 career. */
    static void enter(int kind, boolean sound) {
        Game.chooseLanguage(0);
        Game.toMainMenu(sound);
        start(kind);
    }

    /** From the main menu: Start, then the choice. */
    static void start(int kind) {
        int[] r = (int[]) Game.get("buttonRects");
        Game.tapRect(r, 8, "Start (screen 7)", () -> Game.num("screenState") == 7);
        // Each choice is tapped by its position: y 245 for arcade, 325 for career.
        // MenuScreen.state goes to 1 on the tap and to 6 once the level runs, with up to 15 s
        // allowed.
        Game.tap(180, kind == 1 ? 245 : 325, "the level to load", () -> Game.num("MenuScreen.state") == 1);
        Game.waitFor("the level to run", () -> Game.num("MenuScreen.state") == 6, 15000);
    }

    static Object scene() {
        return of(Game.get("levelScreen"), "scene");
    }

    static int mode() {
        return ((Number) of(scene(), "mode")).intValue();
    }

    static Object hero() {
        return Game.get("LevelScreen.hero");
    }

    static int heroNum(String name) {
        return ((Number) of(hero(), name)).intValue();
    }

    static int[] xs() {
        return (int[]) Game.get("Scroller.xPositions");
    }

    static int halfWidth() {
        return Game.num("Scroller.spacing") >> 1;
    }

    /** Waits until the hero stands at the left edge of its platform, ready for a tap. */
    static void ready() {
        // Ready means mode 0 with the hero's x 15 px right of its platform's left edge, xs()[0] -
        // halfWidth().
        Game.waitFor("the hero ready (mode 0)", () -> mode() == 0 && heroNum("x") == xs()[0] - halfWidth() + 15);
    }

    /**
     * Holds a tap until the charge reaches 8 and lets go: the jump lands with the hero's centre at
     * targetX. The hero is put where that charge takes it to targetX, as the test's aim.
     */
    static String jump(int targetX) {
        int charge = 8;
        // With charge 8 the speed is 8 - 2 + offsetX, so 6 when offsetX is 0.
        int speed = charge - (charge >> 2) + heroNum("offsetX");
        int y = heroNum("y"), vy = heroNum("speedY"), top = ((int[]) Game.get("Scroller.yPositions"))[1];
        int frames = 0;
        // Counts the frames of flight. y falls by vy, then vy + 2, vy + 4 and so on, until y + 70
        // reaches the next platform's top. For example, 10 frames at speed 6 put the hero at
        // targetX + 60.
        while (y + 70 < top)
            y += vy + 2 * frames++;
        Game.frames(1);
        Game.hold(180, 320);
        Game.waitFor("the charge", () -> mode() == 2);
        set(hero(), "x", targetX + frames * speed);
        Game.waitFor("the charge to reach " + charge, () -> heroNum("speedX") >= charge);
        Game.release();
        StringBuilder facings = new StringBuilder();
        // Records each facing once, in the order first seen. Mode 9 is a scoring landing and mode
        // 4 the end of the run, as LandingTest asserts.
        Game.waitFor("the end of the jump", () -> {
            String facing = "," + heroNum("facing");
            if (facings.indexOf(facing) < 0)
                facings.append(facing);
            return mode() == 9 || mode() == 5 || mode() == 4;
        }, 10000);
        return facings.toString();
    }

    /** The options soft key opens the in-game menu. */
    static void openMenu() {
        Game.leftKey("the in-game menu", () -> mode() == 8);
        Game.waitFor("the menu", () -> of(scene(), "menuItems") != null && Game.get("buttonRects") != null);
    }

    /**
     * Reads a field declared on o's own class; an inherited field is not found. Any failure
     * becomes an AssertionError that names the field.
     */
    static Object of(Object o, String name) {
        try {
            return field(o, name).get(o);
        } catch (Exception e) {
            throw new AssertionError("cannot read " + name, e);
        }
    }

    /**
     * The value must fit the field's type without narrowing. A byte field takes a Byte, so callers
     * cast, as in (byte) 0.
     */
    static void set(Object o, String name, Object value) {
        try {
            field(o, name).set(o, value);
        } catch (Exception e) {
            fail("cannot write " + name + ": " + e);
        }
    }

    private static Field field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
