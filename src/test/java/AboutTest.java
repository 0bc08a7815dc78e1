/*
 * Plays from the language list to the about screen in the fifth language (ESP), then checks the
 * shown name and version against whole lines of the JAD and the shown text against that language's
 * string 104.
 */
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import org.junit.Test;

/** Job 8: the about screen shows the JAD's MIDlet-Name and MIDlet-Version, then the about text. */
public class AboutTest {
    @Test
    public void aboutShowsTheJadNameAndVersion() throws Exception {
        List<String> jad = Files.readAllLines(Paths.get("SYN_SSSI.jad"));
        Game.start("memory");
        Game.chooseLanguage(4);
        Game.toMainMenu(false);
        Game.openMenuItem(4, 5);
        assertTrue(jad.contains("MIDlet-Name: " + Game.get("appName")));
        assertTrue(jad.contains("MIDlet-Version: " + Game.get("appVersion")));
        assertEquals(Game.string(4, 104), Game.get("aboutText"));
        Game.rightKey("back to the main menu", () -> Game.num("screenState") == 1);
        // Leaving the about screen clears the shown name.
        assertNull(Game.get("appName"));
    }
}
