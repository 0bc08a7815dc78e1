import static org.junit.Assert.*;

import org.junit.Test;

/** Job 6: six help pages stepped by two arrows; back returns to the main menu. */
public class HelpPagesTest {
    @Test
    public void arrowsStepThePagesAndBackReturns() throws Exception {
        Game.start("memory");
        Game.chooseLanguage(0);
        Game.toMainMenu(false);
        Game.openMenuItem(2, 3);
        assertEquals(0, Game.num("levelIndex"));
        int[] box = (int[]) Game.get("hudBox");
        for (int page = 1; page <= 5; page++) {
            int expected = page;
            Game.tapRect(box, 4, "page " + page, () -> Game.num("levelIndex") == expected);
        }
        Game.tap(box[4] + box[6] / 2, box[5] + box[7] / 2);
        assertEquals("the last page stays", 5, Game.num("levelIndex"));
        for (int page = 4; page >= 0; page--) {
            int expected = page;
            Game.tapRect(box, 0, "page " + page, () -> Game.num("levelIndex") == expected);
        }
        Game.tap(box[0] + box[2] / 2, box[1] + box[3] / 2);
        assertEquals("the first page stays", 0, Game.num("levelIndex"));
        Game.rightKey("back to the main menu", () -> Game.num("screenState") == 1);
        Game.waitFor("the main menu to load", () -> Game.flag("menuReady"));
    }
}
