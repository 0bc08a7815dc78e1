import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 10 and 13: a career level completes at its target, saves the progress and goes on there. */
public class CareerTest {
    @Test
    public void careerCompletesALevelSavesItAndContinuesAfterARestart() throws Exception {
        Game.start("file");
        // a level's row is ten values, the row before it as long as it may be (rows.bin: a test resource)
        Game.loader.getClass().getMethod("addURL", java.net.URL.class).invoke(Game.loader, CareerTest.class.getResource("/"));
        Object row = Game.type("GameUtil").getMethod("loadStrings", String.class, int.class).invoke(null, "/rows.bin", 1);
        assertEquals("11 12 13 14 15 16 17 18 19 20", String.join(" ", (String[]) row));
        // An all-zero record except for stage and level.
        byte[] save = new byte[21];
        save[8] = 0; // stage 0
        save[1] = 2; // its last level
        Game.writeSave(save);
        Level.enter(2, false);
        assertEquals("a later level starts ready", 0, Level.mode());
        int target = Game.num("LevelScreen.levelTarget");
        // The target is string 50 of the English file.
        assertEquals(Integer.parseInt(Game.string(0, 50)), target);
        for (int landing = 1; landing <= target; landing++) {
            Level.ready();
            Level.jump(Level.xs()[1]);
            assertEquals(landing < target ? 9 : 5, Level.mode());
        }
        int score = Game.num("LevelScreen.score");
        // The target is 3: 3 × 300 plus a 2000 bonus gives 2900.
        assertEquals("three centre landings and their combo bonus", 3 * 300 + 2000, score);
        // The save is read only once the complete screen is set up.
        Game.waitFor("the level complete screen", () -> ((Number) Level.of(Level.scene(), "frameCount")).intValue() == 0);
        save = Game.readSave();
        // Completing the stage's last level moves progress to stage 1, level 0.
        assertEquals("stage", 1, save[8]);
        assertEquals("level", 0, save[1]);
        assertEquals("score", score, ArcadeTest.saved(save, 2));
        assertEquals("career best", score, ArcadeTest.saved(save, 13));
        Game.tap(180, 320, "the next stage's screen", () -> Level.mode() == 10);
        Game.tap(180, 320, "the stage screen to close", () -> Level.mode() == 0);

        // quit through the in-game menu, leave the game, start it again: the career goes on there
        Level.openMenu();
        int[] r = (int[]) Game.get("buttonRects");
        Game.tapRect(r, 0, "quit", () -> ((Number) Level.of(Level.scene(), "menuIndex")).intValue() == 4);
        Game.tapRect(r, 8, "the quit question", () -> (Boolean) Level.of(Level.scene(), "quitPending"));
        Game.leftKey("the main menu", () -> Game.num("screenState") == 1);
        Game.waitFor("the main menu to load", () -> Game.flag("menuReady"));
        // Item 5 opens the exit question (screen 6). The left key then answers yes.
        Game.openMenuItem(5, 6);
        Game.leftKey("the end of the MIDlet", () -> Game.get("SYN_SSSI.canvas") == null);

        // The loader is set now, so user.home stays and the records written above are found.
        Game.start("file");
        Level.enter(2, false);
        assertEquals("stage", 1, Game.num("LevelScreen.stageNo"));
        assertEquals("level", 0, Game.num("LevelScreen.levelNo"));
        assertEquals("a stage's first level opens on the stage screen", 10, Level.mode());
    }
}
