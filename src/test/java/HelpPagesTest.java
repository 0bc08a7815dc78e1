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
        assertEquals(0, Game.num("helpPage"));
        int[] box = (int[]) Game.get("pageButtonRects");
        // Unlike the main menu, the arrows stop at the ends instead of wrapping. A sixth right tap
        // stays on page 5, and a sixth left tap stays on page 0.
        int[] pages = { 1, 2, 3, 4, 5, 5, 4, 3, 2, 1, 0, 0 }; // the right arrow 6 times, then the left one
        for (int k = 0; k < pages.length; k++) {
            // buttonRects holds four ints per button, so offset 4 is the right arrow and offset 0
            // is the left one.
            Game.tapRect(box, k < 6 ? 4 : 0); // one frame: one step
            assertEquals(pages[k], Game.num("helpPage"));
        }
        Game.rightKey("back to the main menu", () -> Game.num("screenState") == 1);
        Game.waitFor("the main menu to load", () -> Game.flag("menuReady"));
    }
}
