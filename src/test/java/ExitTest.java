/*
 * Opens the exit question from the main menu twice: the right key (no) returns to menu screen 1
 * with item 5 still selected, and the left key (yes) ends the MIDlet, its canvas thread and
 * MicroEmulator's current MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 9: the exit question; no returns to the menu, yes destroys the MIDlet. */
public class ExitTest {
    @Test
    public void exitAsksThenEndsTheMidlet() throws Exception {
        Game.start("memory");
        Game.chooseLanguage(0);
        Game.toMainMenu(false);
        Game.openMenuItem(5, 6);
        assertEquals(Game.string(0, 4), Game.get("dialogPrompt"));
        Game.rightKey("no", () -> Game.num("screenState") == 1);
        // Three frames pass so that a late switch away from the menu would show.
        Game.frames(3);
        assertEquals("no stays in the menu", 1, Game.num("screenState"));
        assertEquals(5, Game.num("menuSelection"));

        // the bottom-left key opens the selected item too
        Game.leftKey("the exit question", () -> Game.num("screenState") == 6);
        Game.waitFor("the exit question", () -> Game.num("stateStep") == 0);
        Thread loop = (Thread) Game.get("gameThread");
        Game.leftKey("yes", () -> Game.get("SYN_SSSI.canvas") == null);
        // Waits at most ten frames for the loop thread to end.
        loop.join(10 * Game.FRAME);
        assertFalse("the canvas thread ends", loop.isAlive());
        assertNotEquals("MicroEmulator saw the MIDlet end", "SYN_SSSI",
                org.microemu.MIDletBridge.getCurrentMIDlet().getClass().getName());
    }
}
