/*
 * Calls LevelScreen's private scoreLanding by reflection on a level built directly, against a
 * fixed platform row whose next centre is 180. The first block finds the band edges. The second
 * shows the combo bonuses for runs of central landings and how a miss resets the run. Each call
 * changes the level's counters, so the assertions depend on their order.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.Test;

/** The scoring rules a landing rests on: bands around the platform's centre and combo bonuses. */
public class ScoringTest {
    /**
     * level and score are set once in the test and reused by land.
     */
    static Object level;
    static Method score;

    static int land(int x, boolean edge) throws Exception {
        return (Integer) score.invoke(level, x, edge);
    }

    @Test
    public void bandsAndCombos() throws Exception {
        Game.start("memory");
        Class<?> type = Game.type("LevelScreen");
        level = type.getConstructor(byte.class, int.class, int.class).newInstance((byte) 1, 0, 0);
        score = type.getDeclaredMethod("scoreLanding", int.class, boolean.class);
        score.setAccessible(true);
        // The next platform is index 1, so every landing below is measured from a centre of 180.
        Game.set("Scroller.xPositions", new int[] { 360, 180, 0 });

        assertEquals("centre", 300, land(180, false));
        // The bands: an offset of up to 6 px scores 300, 7 to 12 px on either side scores 200, and
        // 13 px scores 100.
        assertEquals("centre band edge", 300, land(186, false));
        assertEquals("near the centre", 200, land(187, false));
        assertEquals("near the centre, left", 200, land(168, false));
        assertEquals("off the centre", 100, land(167, false));
        // slotState reads 3 after a plain landing and 2 after an edge landing.
        assertEquals(3, Level.of(level, "slotState"));
        assertEquals("an edge", 100, land(230, true));
        assertEquals(2, Level.of(level, "slotState"));
        // Six landings have been made so far, and collected is 6 whatever each one scored.
        assertEquals("every landing counts toward the target", 6, Level.of(level, "collected"));

        // Bonuses by run length: 2000 at the 3rd central landing, 5000 at the 5th, 10000 at the
        // 10th and 20000 at the 15th. They are added to the 300.
        int[] bonus = new int[16];
        bonus[3] = 2000;
        bonus[5] = 5000;
        bonus[10] = 10000;
        bonus[15] = 20000;
        for (int n = 1; n <= 15; n++)
            assertEquals("central landing " + n, 300 + bonus[n], land(180, false));
        assertEquals("the count starts again after 15", 300, land(180, false));
        assertEquals(300, land(180, false));
        assertEquals(300, land(180, false));
        // 190 is 10 px off the centre, so it scores 200 and breaks the run.
        assertEquals("a miss breaks the combo", 200, land(190, false));
        assertEquals(300, land(180, false));
        assertEquals(300, land(180, false));
        // The third central landing after the miss earns the 2000 bonus again, while the three
        // after the 15th earned none.
        assertEquals("three central landings after the miss", 2300, land(180, false));
    }
}
