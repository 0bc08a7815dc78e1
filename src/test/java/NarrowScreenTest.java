/*
 * Checks that a canvas narrower than 360 px shows string 107: as five labels, one per language,
 * before a language is chosen, and as one dialog text in the chosen language after. resize changes
 * the emulated display rectangle and notifies the game, and widening back to 360 clears the
 * message. Once the width is restored, the sound prompt goes on as usual.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;

/** Job 16: a canvas not 360 wide shows string 107, in all five languages until one is chosen. */
public class NarrowScreenTest {
    /** Resizes the device's display the way MicroEmulator's window does. */
    static void resize(int width) {
        ((DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayRectangle(
                new Rectangle(0, 0, width, 640));
        // sizeChanged on the current display makes the game check its width again.
        Game.display().sizeChanged();
    }

    @Test
    public void narrowScreenShowsTheMessage() throws Exception {
        String[] labels = { "englishLabel", "frenchLabel", "germanLabel", "italianLabel", "spanishLabel" };
        Game.start("memory");
        resize(300);
        // The Spanish label is the last of the five labels, so waiting for it waits for all of
        // them.
        Game.waitFor("the message", () -> Game.get("spanishLabel") != null);
        for (int i = 0; i < 5; i++)
            assertEquals(labels[i], Game.string(i, 107), Game.get(labels[i]));
        resize(360);
        for (String label : labels)
            assertNull(label, Game.get(label));

        Game.chooseLanguage(1);
        resize(300);
        // After a language is chosen, only that language's string appears, in dialogText, and the
        // per-language labels stay null.
        assertEquals(Game.string(1, 107), Game.get("dialogText"));
        assertNull(Game.get("englishLabel"));
        resize(360);
        assertNull(Game.get("dialogText"));
        Game.waitFor("the sound prompt to go on", () -> Game.num("stateStep") == 0 && Game.flag("showingSound"));
    }
}
