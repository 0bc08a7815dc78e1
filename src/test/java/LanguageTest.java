/*
 * Picks the third row on the language list and checks that the sound prompt and both soft keys
 * show strings 5, 1 and 2 from that language's table. It first checks that string 5 differs from
 * language 0's, so that a match proves the chosen file was loaded.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 2: the chosen row's language file gives every later text. */
public class LanguageTest {
    @Test
    public void choosingALanguageLoadsItsStrings() throws Exception {
        Game.start("memory");
        Game.chooseLanguage(2); // Deutsch
        Game.waitFor("the sound prompt's text", () -> Game.get("promptText") != null);
        assertNotEquals(Game.string(0, 5), Game.string(2, 5));
        assertEquals(Game.string(2, 5), Game.get("promptText"));
        assertEquals(Game.string(2, 1), Game.get("softKeyLeft"));
        assertEquals(Game.string(2, 2), Game.get("softKeyRight"));
    }
}
