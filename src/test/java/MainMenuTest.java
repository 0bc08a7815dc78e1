/*
 * Walks from the sound prompt through the logos and splash to the main menu, then checks the
 * menu's labels, its wrapping arrows and opening its options item. Language 3 is chosen, so every
 * label is compared against that language's strings. Answering the prompt with the left key turns
 * sound on. The splash stays on screen state 0 until a tap.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 3 and 4: sound prompt, logos, splash, the main menu's loading, its arrows and centre button. */
public class MainMenuTest {
    @Test
    public void openingScreensLeadToAMenuThatCyclesAndOpens() throws Exception {
        Game.start("memory");
        Game.chooseLanguage(3);
        Game.waitFor("the sound prompt", () -> Game.num("stateStep") == 0 && Game.flag("showingSound"));
        Game.leftKey("the answer", () -> !Game.flag("showingSound"));
        assertTrue("left key: sound on", Game.flag("soundOn"));
        // When 32 splash frames have passed, the screen state is 9, which is taken as the second
        // logo.
        Game.waitFor("the second logo", () -> Game.num("splashFrames") >= 32);
        assertEquals(9, Game.num("screenState"));
        Game.waitFor("the splash", () -> Game.num("screenState") == 0 && Game.flag("splashReady"));
        Game.frames(3);
        assertEquals("the splash waits for a tap", 0, Game.num("screenState"));
        Game.tap(180, 320, "the main menu", () -> Game.num("screenState") == 1);
        Game.waitFor("the main menu to load", () -> Game.flag("menuReady"));

        // The six menu labels are strings 60, 14, 13, 47, 15 and 16, in that order.
        int[] ids = { 60, 14, 13, 47, 15, 16 };
        for (int i = 0; i < 6; i++)
            assertEquals(Game.string(3, ids[i]), ((String[]) Game.get("menuItems"))[i]);
        int[] r = (int[]) Game.get("buttonRects");
        // The menu wraps: the sixth right tap goes from 5 to 0, and the first left tap goes from 0
        // back to 5.
        int[] items = { 1, 2, 3, 4, 5, 0, 5, 4, 3, 2, 1 }; // the right arrow 6 times, then the left one
        for (int k = 0; k < items.length; k++) {
            Game.tapRect(r, k < 6 ? 4 : 0); // one frame: one step
            assertEquals(items[k], Game.num("menuSelection"));
        }
        Game.openMenuItem(1, 4); // options
        // Option item 0 shows string 39, the sound-on label, since the prompt turned sound on.
        assertEquals(Game.string(3, 39), ((String[]) Game.get("optionItems"))[0]);
    }
}
