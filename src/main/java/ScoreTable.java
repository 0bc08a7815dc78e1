public final class ScoreTable
{
  // points for a landing: centre, near centre, left edge, right edge
  static int[] points = { 300, 200, 100, 100 };
}
