import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/** Jobs 15 and 17: hideNotify stops the music and pauses the level; showNotify brings it back. */
public class InterruptionTest {
    static Player music() {
        Object players = Level.of(Game.get("soundManager"), "players");
        return players == null ? null : (Player) ((Object[]) players)[0];
    }

    @Test
    public void hideNotifyPausesAndShowNotifyBringsItBack() throws Exception {
        Game.start("memory");
        Level.enter(1, true);
        Level.ready();
        assertEquals("the level's music plays", Player.STARTED, music().getState());

        Game.midlet.pauseApp(); // the host pauses the MIDlet: hideNotify
        assertTrue(Game.flag("paused"));
        assertNotEquals("the music stops", Player.STARTED, music().getState());
        assertEquals("the level waits in its menu", 8, Level.mode());
        Game.frames(3);
        assertEquals("nothing runs while paused", -1, ((Number) Level.of(Level.scene(), "frameCount")).intValue());

        Game.type("GameCanvas").getMethod("showNotify").invoke(Game.get("SYN_SSSI.canvas"));
        Game.waitFor("the menu", () -> Level.of(Level.scene(), "menuItems") != null);
        assertFalse(Game.flag("paused"));
        Game.leftKey("the level again", () -> Level.mode() == 0);
        Game.waitFor("the music", () -> music() != null && music().getState() == Player.STARTED);
    }
}
