/*
 * Goes through the options screen: the sound and vibration toggles, a held tap that acts only
 * once, and the reset question answered no and then yes. A save of distinct bytes is written
 * first, so the reset's effect on each slot can be checked exactly. The option labels are read
 * from the items array, which changes in place as the settings toggle.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 5: the sound and vibration toggles, and the reset of the best scores behind a question. */
public class OptionsTest {
    @Test
    public void optionsToggleAndResetTheBestScores() throws Exception {
        Game.start("file");
        Game.chooseLanguage(0);
        Game.toMainMenu(false);
        // Each byte is set to its index plus one, from 1 to 21, so any zeroed slot stands out.
        byte[] save = new byte[21];
        for (int i = 0; i < 21; i++)
            save[i] = (byte) (i + 1);
        Game.writeSave(save);
        Game.openMenuItem(1, 4);
        int[] r = (int[]) Game.get("buttonRects");
        String[] items = (String[]) Game.get("optionItems");

        assertEquals(Game.string(0, 40), items[0]);
        Game.tapRect(r, 8, "sound on", () -> Game.flag("soundOn"));
        assertEquals(Game.string(0, 39), items[0]);
        Game.tapRect(r, 8, "sound off", () -> !Game.flag("soundOn"));
        assertEquals(Game.string(0, 40), items[0]);
        // The press starts mid-frame and is held across two frame boundaries. Sound was off after
        // the previous tap, and it reads on afterwards: one toggle, not two.
        Game.midFrame();
        Game.hold(r[8] + r[10] / 2, r[9] + r[11] / 2);
        Game.midFrame();
        Game.midFrame();
        Game.release();
        assertEquals("a tap held for two frames acts once", Game.string(0, 39), items[0]);

        // The right arrow moves the options cursor down one item.
        Game.tapRect(r, 4, "the vibration item", () -> Game.num("menuCursor") == 1);
        assertTrue("vibration starts on", Game.flag("vibrationOn"));
        Game.tapRect(r, 8, "vibration off", () -> !Game.flag("vibrationOn"));
        assertEquals(Game.string(0, 42), items[1]);
        Game.tapRect(r, 8, "vibration on", () -> Game.flag("vibrationOn"));
        assertEquals(Game.string(0, 41), items[1]);

        Game.tapRect(r, 4, "the reset item", () -> Game.num("menuCursor") == 2);
        Game.tapRect(r, 8, "the reset question", () -> Game.num("subMenuState") == 1);
        assertEquals(Game.string(0, 45), Game.get("dialogPrompt"));
        Game.rightKey("no", () -> Game.num("subMenuState") == 0);
        // Answering no leaves all 21 bytes as written.
        assertArrayEquals("no keeps the save", save, Game.readSave());
        Game.tapRect(r, 8, "the reset question", () -> Game.num("subMenuState") == 1);
        Game.leftKey("yes", () -> Game.num("subMenuState") == 0);
        // The expected save keeps bytes 0 to 12 and zeroes the best-score bytes 13 to 20.
        java.util.Arrays.fill(save, 13, 21, (byte) 0);
        assertArrayEquals("yes zeroes slots 13-20 only", save, Game.readSave());
        Game.rightKey("back to the main menu", () -> Game.num("screenState") == 1);
    }
}
