import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A bitmap font cut from one image. The data file holds numbers: the line height, then for each
 * glyph its character code and source x, y, width (every glyph is one line height tall).
 * A character without a glyph draws nothing and takes the width of a space.
 */
public final class TextRenderer
{
  // the font image and its palette-swapped copy for the highlight style
  private Image image, highlight;
  // source x, y and width by character code; width 0 is no glyph
  private int[] glyphX, glyphY, glyphW;
  private int lineHeight;
  // width of a space (or any character without a glyph) and the gap between characters
  private int spaceWidth, gap;
  // 0 normal, 1 highlight
  private int style;

  public TextRenderer(String png, String bin, byte space, byte spacing)
  {
    spaceWidth = space;
    gap = spacing;
    // Only codes 0 to 255 can have a glyph. drawText and getTextWidth check c < 256.
    glyphX = new int[256];
    glyphY = new int[256];
    glyphW = new int[256];
    // from a stream of the MIDlet's resources: Image.createImage(String) finds nothing under
    // MicroEmulator on a current JDK
    image = Actor.loadImage(png);
    // until describePalette builds one, the highlight looks like the normal style
    highlight = image;
    try
    {
      InputStream is = "".getClass().getResourceAsStream(bin);
      // fields read so far: the line height, then four per glyph
      int count = 0;
      int code = 0;
      // A value of -1 means no digit since the last separator, so runs of separators count as one.
      int value = -1;
      int ch;
      // The loop also runs for the final -1, which ends a number left at the end of the file.
      do
      {
        ch = is.read();
        if (ch >= '0' && ch <= '9')
        {
          value = (value < 0 ? 0 : value * 10) + (ch - '0');
          continue;
        }
        if (value < 0)
          continue;
        if (count == 0)
          lineHeight = value;
        else
        {
          // Fields cycle code, x, y, width. For example, "12 65 0 0 8" gives line height 12 and
          // code 65 at 0, 0, 8 wide.
          switch ((count - 1) & 3)
          {
            case 0: code = value; break;
            case 1: glyphX[code] = value; break;
            case 2: glyphY[code] = value; break;
            default: glyphW[code] = value; break;
          }
        }
        count++;
        value = -1;
      }
      while (ch != -1);
      is.close();
    }
    catch (Exception ex)
    {
      System.out.println("Exception while reading font " + bin + ": " + ex);
    }
  }

  public final void setStyle(int s)
  {
    style = s;
  }

  // Builds the highlight image: each pixel of colour from[i] becomes to[i].
  public final String describePalette(int[] from, int[] to)
  {
    int w = image.getWidth();
    int h = image.getHeight();
    int[] rgb = new int[w * h];
    image.getRGB(rgb, 0, w, 0, 0, w, h);
    int swapped = 0;
    for (int i = 0; i < rgb.length; i++)
    {
      // Every pixel is checked against the original colours in order. The break stops a swapped
      // pixel from being matched again.
      for (int j = 0; j < from.length; j++)
      {
        if (rgb[i] == from[j])
        {
          rgb[i] = to[j];
          swapped++;
          break;
        }
      }
    }
    // The true argument keeps each pixel's alpha.
    highlight = Image.createRGBImage(rgb, w, h, true);
    return from.length + " colours, " + swapped + " of " + (w * h) + " pixels swapped";
  }

  public final void drawText(Graphics g, String s, int x, int y, int anchor)
  {
    // BASELINE is treated like BOTTOM: the text is moved up one line height.
    if ((anchor & Graphics.HCENTER) != 0)
      x -= getTextWidth(s) >> 1;
    else if ((anchor & Graphics.RIGHT) != 0)
      x -= getTextWidth(s);
    if ((anchor & Graphics.VCENTER) != 0)
      y -= lineHeight >> 1;
    else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0)
      y -= lineHeight;
    Image img = (style == 1) ? highlight : image;
    for (int i = 0; i < s.length(); i++)
    {
      int c = s.charAt(i);
      if (c < 256 && glyphW[c] > 0)
      {
        g.drawRegion(img, glyphX[c], glyphY[c], glyphW[c], lineHeight, Sprite.TRANS_NONE, x, y,
            Graphics.TOP | Graphics.LEFT);
        // The gap is added after every character, including the last; getTextWidth counts it only
        // between characters.
        x += glyphW[c] + gap;
      }
      else
        x += spaceWidth + gap;
    }
  }

  // Word wrap: words (runs of non-space characters) join with one space while the line stays
  // within width; a word wider than width gets a line of its own. The anchor places the block.
  public final void drawWrapped(Graphics g, String s, int x, int y, int anchor, int width)
  {
    Vector lines = new Vector();
    String line = "";
    int i = 0;
    while (i < s.length())
    {
      // Leading spaces and runs of spaces are skipped.
      if (s.charAt(i) == ' ')
      {
        i++;
        continue;
      }
      int end = s.indexOf(' ', i);
      if (end == -1)
        end = s.length();
      String word = s.substring(i, end);
      i = end;
      // A line's first word is taken whatever its width.
      if (line.length() == 0)
        line = word;
      else if (getTextWidth(line + " " + word) <= width)
        line = line + " " + word;
      else
      {
        lines.addElement(line);
        line = word;
      }
    }
    if (line.length() > 0)
      lines.addElement(line);

    // Three lines at height 12 make 36. VCENTER then moves the block up 18.
    int blockHeight = lines.size() * lineHeight;
    if ((anchor & Graphics.VCENTER) != 0)
      y -= blockHeight >> 1;
    else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0)
      y -= blockHeight;
    // The vertical bits are dropped; each line is drawn from the top of its own row.
    int across = anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT);
    for (int n = 0; n < lines.size(); n++)
      drawText(g, (String) lines.elementAt(n), x, y + n * lineHeight, Graphics.TOP | across);
  }

  // the sum of the character widths with a gap between each two
  public final int getTextWidth(String s)
  {
    int w = 0;
    for (int i = 0; i < s.length(); i++)
    {
      int c = s.charAt(i);
      if (i > 0)
        w += gap;
      // For "ab" with widths 5 and 6 and gap 1, the width is 12.
      w += (c < 256 && glyphW[c] > 0) ? glyphW[c] : spaceWidth;
    }
    return w;
  }

  public final int getLineHeight()
  {
    return lineHeight;
  }
}
