import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Frames cut from one image and the animations that step through them, read from a text file:
 * "F id sx sy w h px py [x y ...]" is a frame (source rectangle, place relative to the point it is
 * drawn at, optional points) and "A id loop frame ..." an animation (loop 1 repeats, 0 plays once).
 */
public final class SpriteSheet
{
  private String imagePath, dataPath;
  private Image image;
  // per frame: source x, y, width, height, place x, y, then the points
  private int[][] frames;
  // per animation: the loop flag, then the frame sequence
  private int[][] animations;
  private int[] animStep;
  private boolean[] animDone;

  public SpriteSheet(String png, String bin)
  {
    imagePath = png;
    dataPath = bin;
  }

  public final void load()
  {
    image = Actor.loadImage(imagePath);
    frames = new int[0][];
    animations = new int[0][];
    StringBuffer buf = new StringBuffer();
    try
    {
      // Each byte becomes one char, so the file is read as single-byte text.
      InputStream is = "".getClass().getResourceAsStream(dataPath);
      int ch;
      while ((ch = is.read()) != -1)
        buf.append((char) ch);
      is.close();
    }
    catch (Exception ex)
    {
      System.out.println("Exception while reading sprite data " + dataPath + ": " + ex);
    }
    String text = buf.toString();
    int start = 0;
    while (start < text.length())
    {
      // The last line may lack a newline. A trailing carriage return is removed by trim.
      int end = text.indexOf('\n', start);
      if (end == -1) end = text.length();
      parseLine(text.substring(start, end));
      start = end + 1;
    }
    animStep = new int[animations.length];
    animDone = new boolean[animations.length];
  }

  private void parseLine(String line)
  {
    line = line.trim();
    if (line.length() == 0 || (line.charAt(0) != 'F' && line.charAt(0) != 'A')) return;
    // Each number takes at least one char, so the line length is enough room.
    int[] values = new int[line.length()];
    int count = 0;
    // Scanning starts after the letter. Any char at or below a space separates numbers.
    for (int i = 1; i < line.length(); i++)
    {
      int j = i;
      while (j < line.length() && line.charAt(j) > ' ') j++;
      if (j > i) values[count++] = Integer.parseInt(line.substring(i, j));
      i = j;
    }
    // The first number is the id; only the rest is stored.
    int id = values[0];
    int[] entry = new int[count - 1];
    System.arraycopy(values, 1, entry, 0, entry.length);
    if (line.charAt(0) == 'F')
      frames = store(frames, id, entry);
    else
      animations = store(animations, id, entry);
  }

  private static int[][] store(int[][] table, int id, int[] entry)
  {
    // The table grows to id + 1. Skipped ids stay null, and a repeated id replaces the earlier
    // entry.
    if (id >= table.length)
    {
      int[][] grown = new int[id + 1][];
      System.arraycopy(table, 0, grown, 0, table.length);
      table = grown;
    }
    table[id] = entry;
    return table;
  }

  // frames

  public final void draw(Graphics g, int frame, int x, int y)
  {
    int[] f = frames[frame];
    // The frame's place offsets the point it is drawn at.
    g.drawRegion(image, f[0], f[1], f[2], f[3], Sprite.TRANS_NONE, x + f[4], y + f[5], Graphics.TOP | Graphics.LEFT);
  }

  // a new {x, y, w, h}: the frame's place and size
  public final int[] getRect(int frame)
  {
    return new int[] { getX(frame), getY(frame), getWidth(frame), getHeight(frame) };
  }

  public final int getX(int frame)
  {
    return frames[frame][4];
  }

  public final int getY(int frame)
  {
    return frames[frame][5];
  }

  public final int getWidth(int frame)
  {
    return frames[frame][2];
  }

  public final int getHeight(int frame)
  {
    return frames[frame][3];
  }

  // the i-th point of a frame
  public final int frameX(int frame, int i)
  {
    return frames[frame][6 + 2 * i];
  }

  public final int frameY(int frame, int i)
  {
    return frames[frame][7 + 2 * i];
  }

  // a new {x, y, w, h}: the box that a frame's first two points give, relative to the actor
  public final int[] getFramePoints(int frame)
  {
    int[] box = new int[4];
    System.arraycopy(frames[frame], 6, box, 0, 4);
    return box;
  }

  // animations

  public final void resetAnimation(int anim)
  {
    animStep[anim] = 0;
    animDone[anim] = false;
  }

  // a looping animation never ends; one that plays once ends after its last frame is drawn
  public final boolean isAnimating(int anim)
  {
    return !animDone[anim];
  }

  // draws the current frame of an animation and steps on
  public final void drawSprite(Graphics g, int anim, int x, int y)
  {
    int[] a = animations[anim];
    draw(g, a[1 + animStep[anim]], x, y);
    // a[0] is the loop flag, so a.length - 2 is the last step. For a = {0, 7, 8, 9}, frames 7, 8,
    // 9 play, and after 9 the animation is done and keeps drawing 9.
    if (animStep[anim] < a.length - 2)
      animStep[anim]++;
    else if (a[0] == 1)
      animStep[anim] = 0;
    else
      animDone[anim] = true;
  }
}
