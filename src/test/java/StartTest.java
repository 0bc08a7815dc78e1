/*
 * Tests the state the game reaches right after starting: the canvas on the language list, key
 * flags counted for one frame, the ping client's worker, and the font's word wrapping. The game
 * starts once for the class, and no test leaves screen state 12, so the tests can run in any order
 * on the same game. The ping test runs a local HTTP server, a closed port and a raw socket that
 * sends its reply in two parts. The wrapping test captures drawRegion calls in a Graphics subclass
 * instead of drawing.
 */
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.*;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 1, 18, 19 and the font's wrapping: all on the language list, which none of them leaves. */
public class StartTest {
    @BeforeClass
    public static void start() throws Exception {
        Game.start("memory");
    }

    @Test
    public void startShowsTheLanguageList() {
        // The game's canvas must be the current displayable as soon as the start returns.
        assertSame(Game.get("SYN_SSSI.canvas"), Game.display().getCurrent());
        Game.frames(3); // the canvas thread runs on
        assertEquals(12, Game.num("screenState"));
        assertEquals(0, Game.num("stateStep"));
    }

    static boolean keyDown(int flag) {
        try {
            // isKeyDown is static on GameCanvas, so it is invoked with a null target.
            return (Boolean) Game.type("GameCanvas").getMethod("isKeyDown", int.class).invoke(null, flag);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aKeyCountsInTheFrameAfterItGoesDownOnly() {
        // The second round shows that a press after a release counts again.
        for (int round = 0; round < 2; round++) { // fire (-5) is flag 16
            Game.display().keyPressed(-5);
            Game.waitFor("fire to count", () -> keyDown(16), 3 * Game.FRAME);
            assertFalse("a key not pressed", keyDown(2));
            // Fire stays physically down, yet within two frames it stops counting, while keyBits
            // still holds flag 16.
            Game.waitFor("fire, held, to stop counting", () -> !keyDown(16), 2 * Game.FRAME);
            Game.frames(2);
            assertFalse(keyDown(16));
            assertEquals("the held key's flag", 16, Game.num("keyBits"));
            Game.display().keyReleased(-5);
            // Waiting for previousKeyBits to reach 0 makes sure the loop has seen the release
            // before the next round presses again.
            Game.waitFor("the loop to see fire up", () -> Game.num("previousKeyBits") == 0);
        }
    }

    static String ping(Field url, Object client, String to) throws Exception {
        // Setting the url, clearing the response and writing state 0 asks the worker for one
        // fetch, and the worker reports back by setting state 1.
        url.set(client, to);
        Game.set("PingClient.response", null);
        Game.set("PingClient.state", (byte) 0);
        Game.waitFor("the worker to fetch " + to + " and set state 1", () -> Game.num("PingClient.state") == 1);
        return (String) Game.get("PingClient.response");
    }

    @Test
    public void pingClientFetchesAUrlOnItsThread() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            x.sendResponseHeaders(200, 5);
            x.getResponseBody().write("OK 42".getBytes());
            x.close();
        });
        server.start();
        int closed;
        // A server socket on port 0 takes a free port and is closed at once, so connecting to that
        // port fails.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        Object client = Game.type("PingClient").getConstructor().newInstance();
        Field url = client.getClass().getDeclaredField("url");
        url.setAccessible(true);
        try {
            // The client starts in state 1 and stays there through the idle second.
            assertEquals(1, Game.num("PingClient.state"));
            Game.sleep(1000); // idle, as in a game, until a ping is asked for
            assertEquals("OK 42", ping(url, client, "http://127.0.0.1:" + server.getAddress().getPort() + "/p"));
            // A failed connection leaves the text Exception as the response.
            assertEquals("Exception", ping(url, client, "http://127.0.0.1:" + closed + "/p"));

            try (ServerSocket raw = new ServerSocket(0)) { // a reply in two parts, and the client's close
                url.set(client, "http://127.0.0.1:" + raw.getLocalPort() + "/p");
                Game.set("PingClient.state", (byte) 0);
                try (Socket s = raw.accept()) {
                    s.setSoTimeout(3000);
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    // The request is read up to its blank line, which ends the HTTP headers,
                    // before any reply is sent.
                    while (!in.readLine().isEmpty())
                        ;
                    // The headers promise 5 bytes, but only OK is sent now. The rest, space and
                    // 42, follows 300 ms later, so the client must keep reading until it has all
                    // 5.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 5\r\n\r\nOK".getBytes());
                    s.getOutputStream().flush();
                    Game.sleep(300);
                    s.getOutputStream().write(" 42".getBytes());
                    // read returns -1 only once the client has closed the connection. The 3-second
                    // timeout bounds this wait.
                    assertEquals("the connection is closed after the ping", -1, in.read());
                }
                Game.waitFor("the ping", () -> Game.num("PingClient.state") == 1);
                assertEquals("OK 42", Game.get("PingClient.response"));
            }
        } finally {
            // The finally block writes state 2 and stops the server, whether or not the assertions
            // passed.
            Game.set("PingClient.state", (byte) 2);
            server.stop(0);
        }
    }

    /** Words join with one space while the line fits the width; a wider word has a line of its own. */
    @Test
    public void drawWrappedBreaksBetweenWords() throws Exception {
        Object font = Game.get("whiteFont");
        TreeMap<Integer, List<Integer>> lines = new TreeMap<>(); // the glyphs' x by line top
        // Each drawRegion call records a glyph's x under its line's top y. The TreeMap orders the
        // lines from top to bottom.
        Graphics g = new Graphics() {
            public void drawRegion(Image src, int sx, int sy, int w, int h, int t, int x, int y, int anchor) {
                lines.computeIfAbsent(y, k -> new ArrayList<>()).add(x);
            }
        };
        // The wrap width is exactly the width of "aa bbbb", so those two words fill the first
        // line.
        Object width = font.getClass().getMethod("getTextWidth", String.class).invoke(font, "aa bbbb");
        font.getClass().getMethod("drawWrapped", Graphics.class, String.class, int.class, int.class, int.class,
                int.class).invoke(font, g, "aa bbbb c ddddddddddddddddddddd ee f", 10, 100, 20, width);
        List<Integer> counts = new ArrayList<>();
        lines.values().forEach(l -> counts.add(l.size()));
        // Spaces draw no glyph, so the first line has 2 + 4 = 6. "c" cannot join the 21-letter
        // word, which is wider than the line and sits alone, and "ee f" has 3 glyphs.
        assertEquals("glyphs per line", List.of(6, 1, 21, 3), counts);
        lines.values().forEach(l -> assertEquals("a line's left (anchor TOP|LEFT)", 10, (int) l.get(0)));
        assertEquals("the first line's top", 100, (int) lines.firstKey());
    }
}
