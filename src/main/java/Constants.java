/**
 * Both tables are read by index: rowY grows by 80 per slot, digitSpacing by 10 per digit.
 */
public final class Constants
{
  // tops of the platforms in slots 0-2, evenly spaced, growing downward
  static int[] rowY = { 330, 410, 490 };
  // the gap from one platform centre to the next, one per digit of a level's number
  static int[] digitSpacing = { 150, 160, 170, 180, 190, 200, 210, 220, 230, 240 };
}
