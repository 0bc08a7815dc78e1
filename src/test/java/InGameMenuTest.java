/*
 * Drives a level's in-game menu through the game's own fields, read and written by reflection
 * through the Level and Game helpers. select moves the menu cursor one item per tap on the
 * right-arrow box (rect index 4), wrapping over five items, and then taps the centre box (rect
 * index 8) to act on the item. The test toggles sound and vibration, opens the help pages and
 * comes back, resumes, and then answers the quit question with no and then yes. Each step starts
 * from the state the previous one left, so their order matters.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 14: the in-game menu resumes, shows the help pages, toggles sound and vibration, and quits. */
public class InGameMenuTest {
    /**
     * The cursor is read from the scene's menuIndex field each time, so it reflects the latest
     * frame.
     */
    static int index() {
        return ((Number) Level.of(Level.scene(), "menuIndex")).intValue();
    }

    static void select(int item, String effect, java.util.function.BooleanSupplier condition) {
        int[] r = (int[]) Game.get("buttonRects");
        while (index() != item) {
            // The modulo wraps the cursor from item 4 back to 0, so getting from item 3 to item 1
            // takes three taps: 4, 0, 1.
            int next = (index() + 1) % 5;
            Game.tapRect(r, 4, "menu item " + next, () -> index() == next);
        }
        Game.tapRect(r, 8, effect, condition);
    }

    @Test
    public void theInGameMenuResumesHelpsTogglesAndQuits() throws Exception {
        Game.start("memory");
        Level.enter(1, false);
        Level.ready();
        Level.openMenu();
        // Level.ready waited for mode 0, so the menu records 0 as the mode it was opened from.
        assertEquals("the mode it left", 0, ((Number) Level.of(Level.scene(), "prevMode")).intValue());
        String[] items = (String[]) Level.of(Level.scene(), "menuItems");
        select(2, "sound on", () -> Game.flag("soundOn"));
        // The items array is read once and checked after each toggle, so its labels change in
        // place.
        assertEquals(Game.string(0, 39), items[2]);
        select(3, "vibration off", () -> !Game.flag("vibrationOn"));
        assertEquals(Game.string(0, 42), items[3]);

        select(1, "the help pages", () -> (Boolean) Level.of(Level.scene(), "helpVisible"));
        Game.waitFor("the help pages", () -> Game.num("stateStep") == 0);
        int[] arrows = (int[]) Game.get("pageButtonRects");
        Game.tapRect(arrows, 4, "page 2", () -> Game.num("helpPage") == 1);
        Game.rightKey("the menu again", () -> !(Boolean) Level.of(Level.scene(), "helpVisible"));
        // Closing the help pages leaves the menu rebuilt with its cursor back on item 0.
        Game.waitFor("the menu", () -> Game.get("buttonRects") != null && index() == 0);

        select(0, "the level again", () -> Level.mode() == 0);
        // Resuming closed the menu, so the hero must be ready and the menu reopened before the
        // quit item can be reached.
        Level.ready();
        Level.openMenu();
        select(4, "the quit question", () -> (Boolean) Level.of(Level.scene(), "quitPending"));
        Game.rightKey("no", () -> !(Boolean) Level.of(Level.scene(), "quitPending"));
        // Answering no clears the question but keeps the scene in menu mode 8, and the cursor
        // stays on item 4, so a centre tap asks again.
        assertEquals(8, Level.mode());
        Game.tapRect((int[]) Game.get("buttonRects"), 8, "the quit question", () -> (Boolean) Level.of(Level.scene(), "quitPending"));
        Game.leftKey("the main menu", () -> Game.num("screenState") == 1);
        Game.waitFor("the main menu to load", () -> Game.flag("menuReady"));
    }
}
