/*
 * Loads the HUD sheet and checks its animation bookkeeping by drawing into an off-screen image.
 * Animation 3 runs once: it reports animating through nine draws, stops after the tenth, and
 * starts again on resetAnimation. Animation 17 loops and still reports animating after fifty
 * draws. getRect returns a box the caller may change without affecting later calls.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The animation rules the level waits on, and frame boxes that callers may add to. */
public class SpriteSheetTest {
    @Test
    public void onceAnimationsEndAndStartAgainLoopsGoOn() throws Exception {
        Game.start("memory");
        Class<?> type = Game.type("SpriteSheet");
        Object hud = type.getConstructor(String.class, String.class).newInstance("/hud.png", "/hud.bin");
        type.getMethod("load").invoke(hud);
        Method draw = type.getMethod("drawSprite", Graphics.class, int.class, int.class, int.class);
        Method animating = type.getMethod("isAnimating", int.class);
        // The Graphics comes from a 360 by 640 mutable image, so drawing needs no screen.
        Graphics g = Image.createImage(360, 640).getGraphics();
        for (int i = 0; i < 9; i++)
            draw.invoke(hud, g, 3, 100, 100);
        assertTrue("before its last frame", (Boolean) animating.invoke(hud, 3));
        draw.invoke(hud, g, 3, 100, 100);
        assertFalse("after its last frame", (Boolean) animating.invoke(hud, 3));
        type.getMethod("resetAnimation", int.class).invoke(hud, 3);
        assertTrue("started again", (Boolean) animating.invoke(hud, 3));
        for (int i = 0; i < 50; i++)
            draw.invoke(hud, g, 17, 100, 100);
        assertTrue("a loop never ends", (Boolean) animating.invoke(hud, 17));

        Method rect = type.getMethod("getRect", int.class);
        int[] box = (int[]) rect.invoke(hud, 2);
        box[0] += 500;
        // Adding 500 to the returned box's x leaves the next call's box at {200, 10, 150, 40}.
        assertArrayEquals(new int[] { 200, 10, 150, 40 }, (int[]) rect.invoke(hud, 2));
    }
}
