/*
 * Plays an arcade run of two centre landings and then one fall, reading the record store after
 * each landing and again after the run ends.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 10-12: an arcade run scores its landings, saves them after each one and ends on a fall. */
public class ArcadeTest {
    /**
     * Reads four save bytes from slot on as one big-endian int, the order ByteDecoder.bytesToInt
     * uses; slot 9 is the running score and 17 the arcade best.
     */
    static int saved(byte[] save, int slot) {
        return ((save[slot] & 0xff) << 24) | ((save[slot + 1] & 0xff) << 16) | ((save[slot + 2] & 0xff) << 8) | (save[slot + 3] & 0xff);
    }

    @Test
    public void arcadeScoresSavesAndEndsOnAFall() throws Exception {
        Game.start("memory");
        Level.enter(1, false);
        assertEquals("arcade opens with the hero walking on", 1, Level.mode());
        for (int landing = 1; landing <= 2; landing++) {
            Level.ready();
            // Aiming at the next platform's x is a centre landing, 300 points each, so the totals
            // go 300 then 600.
            Level.jump(Level.xs()[1]);
            assertEquals("a centre landing scrolls on", 9, Level.mode());
            assertEquals(300 * landing, Game.num("LevelScreen.score"));
            byte[] save = Game.readSave();
            assertEquals("running score", 300 * landing, saved(save, 9));
            assertEquals("arcade best", 300 * landing, saved(save, 17));
        }
        Level.ready();
        // Aiming 60 to the left of the next platform's left half-width misses it.
        Level.jump(Level.xs()[1] - Level.halfWidth() - 60);
        assertEquals("a fall ends the run", 4, Level.mode());
        Game.rightKey("back to the main menu", () -> Game.num("screenState") == 1);
        byte[] save = Game.readSave();
        assertEquals("the running score is cleared", 0, saved(save, 9));
        assertEquals("the best stays", 600, saved(save, 17));
    }
}
