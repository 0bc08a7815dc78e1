/*
 * Writes known career and arcade bests into the save and checks that the score screen reads them
 * back with language 1's labels, strings 62 and 61. Each best is a 4-byte big-endian number.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 7: the score screen shows the career best (slots 13-16) and the arcade best (17-20). */
public class ScoresTest {
    @Test
    public void scoresShowTheSavedBests() throws Exception {
        Game.start("memory");
        Game.chooseLanguage(1);
        Game.toMainMenu(false);
        byte[] save = new byte[21];
        // 0x0001E240 is 65536 + 57920 = 123456, most significant byte first at slot 13.
        System.arraycopy(new byte[] { 0, 1, (byte) 0xE2, 0x40 }, 0, save, 13, 4); // 123456
        System.arraycopy(new byte[] { 0, 0, 0x1E, (byte) 0xD2 }, 0, save, 17, 4); // 7890
        Game.writeSave(save);
        Game.openMenuItem(3, 10);
        assertEquals("career best", 123456, Game.num("careerBest"));
        assertEquals("arcade best", 7890, Game.num("arcadeBest"));
        assertEquals(Game.string(1, 62), Game.get("careerBestLabel"));
        assertEquals(Game.string(1, 61), Game.get("arcadeBestLabel"));
        Game.rightKey("back to the main menu", () -> Game.num("screenState") == 1);
    }
}
