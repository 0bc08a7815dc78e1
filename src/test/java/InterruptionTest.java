/*
 * Checks that pausing and resuming the MIDlet stops the level and brings it back, and that the
 * SoundPlayer tracks react to their players' events. The game starts once for the class, so the
 * second test runs on the same game. music reads the first slot of a sound object's players array
 * by reflection, or null when no players are loaded. The first test goes from the menu's music to
 * the level's music, pauses through pauseApp, and resumes through showNotify. The second test
 * makes its own SoundPlayer and sends it load, play, stop, unload and resume calls and player
 * events directly.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 15 and 17: hideNotify stops the music and pauses the level; showNotify brings it back. */
public class InterruptionTest {
    @BeforeClass
    public static void start() throws Exception {
        Game.start("memory");
    }

    static Player music() {
        return music(Game.get("soundManager"));
    }

    static Player music(Object sound) {
        Object players = Level.of(sound, "players");
        // Slot 0 of the players array is treated as the music track throughout both tests.
        return players == null ? null : (Player) ((Object[]) players)[0];
    }

    @Test
    public void hideNotifyPausesAndShowNotifyBringsItBack() throws Exception {
        Game.chooseLanguage(0);
        Game.toMainMenu(true);
        Player intro = music();
        assertEquals("the menu's music plays", Player.STARTED, intro.getState());
        // Pressing Start leaves the menu's player CLOSED, not just stopped, before the level's own
        // music starts.
        Level.start(1);
        assertEquals("Start releases the menu's music", Player.CLOSED, intro.getState());
        Level.ready();
        assertEquals("the level's music plays", Player.STARTED, music().getState());

        Game.midlet.pauseApp(); // the host pauses the MIDlet: hideNotify
        assertTrue(Game.flag("paused"));
        assertNotEquals("the music stops", Player.STARTED, music().getState());
        // The pause also moves the level into its in-game menu, mode 8.
        assertEquals("the level waits in its menu", 8, Level.mode());
        Game.frames(3);
        // After three frames the scene's frame counter still reads -1, so the level's update did
        // not run while paused.
        assertEquals("nothing runs while paused", -1, ((Number) Level.of(Level.scene(), "frameCount")).intValue());

        // showNotify is invoked by reflection on the game's canvas object.
        Game.type("GameCanvas").getMethod("showNotify").invoke(Game.get("SYN_SSSI.canvas"));
        Game.waitFor("the menu", () -> Level.of(Level.scene(), "menuItems") != null);
        assertFalse(Game.flag("paused"));
        // The left key resumes from the menu back to mode 0, and the level's music starts again.
        Game.leftKey("the level again", () -> Level.mode() == 0);
        Game.waitFor("the music", () -> music() != null && music().getState() == Player.STARTED);
    }

    /** The player's own events, as a phone posts them, and the loading of the other set of tracks. */
    @Test
    public void tracksFollowTheirPlayersEvents() throws Exception {
        // Sound is switched on before the SoundPlayer is made and driven by reflection.
        Game.set("soundOn", true);
        Class<?> type = Game.type("SoundPlayer");
        Object sound = type.getConstructor().newInstance();
        Method load = type.getMethod("load", boolean.class), play = type.getMethod("play", int.class, int.class);
        Method update = type.getMethod("playerUpdate", Player.class, String.class, Object.class);
        load.invoke(sound, false);
        // Track 0 is played with a second argument of 3, and the comment below counts it as three
        // passes.
        play.invoke(sound, 0, 3);
        Player intro = music(sound);
        update.invoke(sound, intro, PlayerListener.END_OF_MEDIA, null); // the first of three passes
        type.getMethod("stopSound").invoke(sound);
        // Because the track still had passes left after one END_OF_MEDIA, stopSound leaves it
        // PREFETCHED rather than CLOSED.
        assertEquals("stopSound stops a track that loops on", Player.PREFETCHED, intro.getState());

        update.invoke(sound, intro, PlayerListener.STOPPED, null);
        type.getMethod("unload").invoke(sound);
        type.getMethod("resume").invoke(sound);
        // After unload, resume has no track to return to, and currentSoundId reads -1.
        assertEquals("nothing to resume once unloaded", -1, Level.of(sound, "currentSoundId"));

        load.invoke(sound, false);
        play.invoke(sound, 0, -1);
        intro = music(sound);
        load.invoke(sound, true);
        // Loading the other set with true closes the player of the set loaded with false.
        assertEquals("the other set replaces and releases it", Player.CLOSED, intro.getState());

        Game.set("pendingSound", 0); // the canvas's own player
        // playSound is static on GameCanvas and starts the pending sound on the canvas's player.
        Game.type("GameCanvas").getMethod("playSound").invoke(null);
        assertEquals(0, Game.num("currentSound"));
        assertEquals(Player.STARTED, ((Player) Game.get("player")).getState());
    }
}
