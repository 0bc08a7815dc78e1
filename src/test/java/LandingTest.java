/*
 * Plays landings in a live level and checks how updatePlay ends each one: teetering on either
 * edge, off the centre, meeting a ball, and hitting a spike. Level.jump aims each landing at an
 * exact x, and the scene's mode and turnScore show the result, with mode 9 scrolling on and mode 4
 * ending the run. The spike case goes back to the main menu and writes a save so that the career
 * start loads level 2. A last check builds a fresh track piece and inits it with zeros.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 11: how a landing ends, as updatePlay decides: edges, off the centre, the ball, a spike. */
public class LandingTest {
    /**
     * Returns the next platform's left and right edges as its centre xs()[1] minus and plus half
     * the scroller spacing. For example, a centre of 180 and a spacing of 100 give {130, 230}.
     */
    static int[] platform() {
        return new int[] { Level.xs()[1] - Level.halfWidth(), Level.xs()[1] + Level.halfWidth() };
    }

    static void scored(String what, int points) {
        assertEquals(what + " scrolls on", 9, Level.mode());
        assertEquals(what + ": points", points, ((Number) Level.of(Level.scene(), "turnScore")).intValue());
    }

    @Test
    public void landingsEndAsTheRulesSay() throws Exception {
        Game.start("memory");
        Level.enter(1, false);
        Level.ready();
        // The landing is aimed 3 px inside the right edge. jump returns each distinct facing value
        // seen during the jump, and ",6" shows the edge teeter.
        String facings = Level.jump(platform()[1] - 3);
        assertTrue("the hero teeters on the right edge first: " + facings, facings.contains(",6"));
        scored("the right edge", 100);
        Level.ready();
        facings = Level.jump(platform()[0] + 3);
        assertTrue("the hero teeters on the left edge first: " + facings, facings.contains(",5"));
        scored("the left edge", 100);
        Level.ready();
        // 20 px right of the centre is outside the centre bands but away from the edges, so it
        // still scores the base 100.
        Level.jump(Level.xs()[1] + 20);
        scored("off the centre, away from the edges", 100);

        Level.ready();
        Level.set(Level.hero(), "mode", (byte) 0); // a hero that meets balls, with one on the next platform
        Level.set(Level.hero(), "action", (byte) 4);
        // Two frames let the hero take in the ball, and its limitX then sits at the next
        // platform's left edge.
        Game.frames(2);
        assertEquals("the ball stands on the next platform", platform()[0], Level.heroNum("limitX"));
        Level.jump(platform()[0] + 15);
        assertEquals("the ball ends the run", 4, Level.mode());
        // hitFlag separates the two run-ending causes: false for the ball here and true for the
        // spike below.
        assertFalse((Boolean) Level.of(Level.scene(), "hitFlag"));

        // a career level with spikes: stage 0, level 2
        Game.rightKey("the main menu", () -> Game.num("screenState") == 1);
        byte[] save = new byte[21];
        // A 21-byte save with byte 1 set to 2 makes the career start at stage 0, level 2, as the
        // comment above says.
        save[1] = 2;
        Game.writeSave(save);
        Game.waitFor("the main menu to load", () -> Game.flag("menuReady"));
        Level.start(2);
        Level.ready();
        // The first hint x marks the spike, and the landing is aimed 12 px to its right.
        int spike = ((int[]) Game.get("Scroller.hintX"))[0];
        Level.jump(spike + 12);
        assertEquals("a spike ends the run", 4, Level.mode());
        assertTrue((Boolean) Level.of(Level.scene(), "hitFlag"));

        Object track = Game.get("LevelScreen.track"); // a platform number of zero is the digit 0
        Class<?> sheet = Game.type("SpriteSheet");
        // A new track piece is built from the live track's two sheets, so no level state is
        // touched.
        Object zero = track.getClass().getConstructor(sheet, sheet).newInstance(Level.of(track, "towerSheet"),
                Level.of(track, "hudSheet"));
        zero.getClass().getMethod("init", int.class, int.class, int.class, int.class, int.class).invoke(zero, 0, 0, 0, 0, 0);
        assertEquals(0, Level.of(zero, "digit"));
    }
}
