import javax.microedition.lcdui.Graphics;

/**
 * What Start opens: the choice of arcade or career, the level's loading, and then the level itself,
 * run through the modes of its LevelScreen.
 */
public final class MenuScreen
{
  // 0 the choice, 1 loading, 6 while a level runs
  static int state;
  // the level; until the choice it is an empty one
  LevelScreen scene;
  private String arcadeLabel, careerLabel, backLabel, gameOverLabel;
  // the hud animation that a scored landing waits on, for slotState 0-3
  private static final int[] slotAnimations = { 3, 4, 6, 5 };
  private static final int MAX_CHARGE = 20;

  public MenuScreen()
  {
    state = 0;
    // The empty level lets paint, pauseGame and clearScene read scene before any choice is made.
    scene = new LevelScreen((byte) 0, 0, 0);
    GameUtil.loadText(GameCanvas.languageFile);
    arcadeLabel = GameUtil.getString(21);
    careerLabel = GameUtil.getString(22);
    gameOverLabel = GameUtil.getString(23);
    backLabel = GameUtil.getString(18);
    // The labels have to be taken between loadText and clearText.
    GameUtil.clearText();
  }

  // false: back to the main menu
  public final boolean update()
  {
    if (state == 0)
    {
      // These rectangles match the two bars painted at y 220 and 300, plus the right soft key.
      if (tapped(0, 220, 360, 50))
        startLevel((byte) 1);
      else if (tapped(0, 300, 360, 50))
        startLevel((byte) 2);
      else if (tapped(280, 560, 80, 80))
        return false;
      return true;
    }
    if (state == 1)
    {
      if (!scene.loaded)
      {
        // One load step per frame lets the progress bar be painted between steps.
        scene.loadStep();
        return true;
      }
      // Once loaded, control falls through to the level code in this same frame.
      state = 6;
      GameCanvas.soundManager.play(0, -1);
    }
    Actor hero = LevelScreen.hero;
    // the ball stands on the next platform
    if (hero.mode == 0 && hero.action > 0)
    {
      // Where the landing marker is drawn: half a spacing left of the next platform's x.
      hero.limitX = Scroller.xPositions[1] - (Scroller.spacing >> 1);
      hero.limitY = Scroller.yPositions[1];
    }
    else
    {
      // When the marker is not drawn, the point is parked off screen.
      hero.limitX = -50;
      hero.limitY = -50;
    }
    // Pause is not offered in mode 2, where the held finger is the charge.
    if ((scene.mode == 0 || scene.mode == 1 || scene.mode == 3 || scene.mode == 9) && tapped(0, 560, 80, 80))
    {
      pauseGame();
      return true;
    }
    switch (scene.mode)
    {
      case 10:
        scene.updateStageScreen();
        // The tap that closed the stage screen is used up, so mode 0 does not start a charge from
        // it.
        if (scene.mode == 0) GameCanvas.consumeTap();
        break;
      case 1:
      case 0:
        // the hero walks to the left edge of its platform, then a tap starts the charge
        if (hero.tryMove((byte) 0, Scroller.xPositions[0] - (Scroller.spacing >> 1)))
          break;
        scene.mode = 0;
        // When tryMove reports the walk is done, any finger on the screen starts the charge from
        // speed 0.
        if (GameUtil.pointInRect(GameCanvas.pointerX, GameCanvas.pointerY, 0, 0, 360, 640))
        {
          hero.speedX = 0;
          scene.mode = 2;
        }
        break;
      case 2:
        // Each held frame adds 1 to speedX, up to 20. Lifting the finger (pointerX -1) launches
        // the jump.
        if (GameCanvas.pointerX != -1)
        {
          if (hero.speedX < MAX_CHARGE) hero.speedX++;
        }
        else
        {
          hero.animFrame = 0;
          scene.frameCount = -1;
          scene.mode = 3;
        }
        break;
      case 3:
        scene.updatePlay();
        // the edge and balance animations, once played through, let updatePlay go on
        if ((hero.facing == 5 || hero.facing == 6) && !hero.renderer.isAnimating(hero.facing))
          hero.hitPending = true;
        else if (hero.facing == 9 && !hero.renderer.isAnimating(9))
          hero.turnPending = true;
        break;
      case 9:
        // Once the scroll ends, the hero walks and waits for the next charge again.
        if (!scene.updateScroll()) scene.mode = 0;
        break;
      case 5:
        // A frameCount of -1 means the complete screen is not set up yet. The first frame sets it
        // up; a later tap moves on.
        if (scene.frameCount == -1)
        {
          scene.showLevelComplete();
        }
        else if (tapped(0, 0, 360, 640))
        {
          scene.hideLevelComplete();
          // After the last stage the level is released and control goes back to the main menu.
          if (LevelScreen.stageNo == LevelScreen.lastStage)
          {
            scene.release();
            return false;
          }
          scene.initLevel();
          // A stage's first level opens on the stage screen; later levels open ready to charge.
          scene.mode = (LevelScreen.levelNo == 0) ? 10 : 0;
          GameCanvas.soundManager.load(true);
          GameCanvas.soundManager.play(0, -1);
        }
        break;
      case 4:
        // game over: play again or back
        if (tapped(0, 560, 80, 80))
        {
          // Play again: the same kind starts afresh, reading the save again.
          scene.release();
          startLevel(scene.kind);
        }
        else if (tapped(280, 560, 80, 80))
        {
          scene.release();
          return false;
        }
        break;
      case 8:
        // False from updateMenu means quit was confirmed.
        if (!scene.updateMenu())
        {
          scene.release();
          return false;
        }
        break;
    }
    return true;
  }

  // arcade starts at stage 0, level 0; career where the save left it
  private void startLevel(byte kind)
  {
    // The save is opened, read and closed for each start. Stage comes from slot 8, level from slot
    // 1, both as signed bytes.
    ByteDecoder save = new ByteDecoder();
    save.open();
    save.read();
    int stage = ByteDecoder.get((byte) 8);
    int level = ByteDecoder.get((byte) 1);
    save.close();
    scene = new LevelScreen(kind, stage, level);
    state = 1;
  }

  // a tap in the rectangle; it is used up, so a held finger does not act again
  private static boolean tapped(int x, int y, int w, int h)
  {
    if (!GameUtil.pointInRect(GameCanvas.pointerX, GameCanvas.pointerY, x, y, w, h)) return false;
    // The tap is used up so the next screen does not see the same finger.
    GameCanvas.consumeTap();
    return true;
  }

  // hideNotify: the in-game menu opens where the mode may be left and set up again
  public final void pauseGame()
  {
    int m = scene.mode;
    // Only a running level in a play mode is paused. Game over (4) and level complete (5) are not.
    if (state == 6 && (m == 0 || m == 1 || m == 2 || m == 3 || m == 9 || m == 10))
    {
      // prevMode lets the menu put back the mode it interrupted.
      scene.prevMode = m;
      scene.mode = 8;
      scene.frameCount = -1;
    }
  }

  // showNotify: an open in-game menu is set up afresh
  public final void clearScene()
  {
    if (scene.mode == 8) scene.clearPanel();
  }

  public final void paint(Graphics g)
  {
    TextRenderer font = GameCanvas.whiteFont;
    font.setStyle(0);
    GameUtil.clearScreen(g);
    if (state == 0)
    {
      g.setColor(0xfcec7f);
      g.fillRect(0, 220, 360, 50);
      g.fillRect(0, 300, 360, 50);
      font.drawText(g, arcadeLabel, 180, 245, Graphics.HCENTER | Graphics.VCENTER);
      font.drawText(g, careerLabel, 180, 325, Graphics.HCENTER | Graphics.VCENTER);
      GameCanvas.drawSoftKeys(g, "", backLabel);
      return;
    }
    if (state == 1)
    {
      font.drawText(g, scene.title, 180, 375, Graphics.TOP | Graphics.HCENTER);
      GameUtil.drawProgressBar(g, 100, 10, scene.loadingStep);
      return;
    }
    // The open menu hides the level: nothing of the play field is drawn.
    if (scene.mode == 8)
    {
      paintMenu(g);
      return;
    }
    Actor hero = LevelScreen.hero;
    g.setColor(0x4bb6ce);
    g.fillRect(0, 0, 360, 640);
    g.drawImage(scene.bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    LevelScreen.track.draw(g);
    hero.renderer.drawSprite(g, hero.facing, hero.x, hero.y);
    // Frame 55 - action counts down as action rises; action 1 draws frame 54.
    if (hero.mode == 0 && hero.action > 0)
      scene.hudSprite.draw(g, 55 - hero.action, hero.limitX, hero.limitY);
    // Only slotState 0 to 3 has an animation in slotAnimations.
    if (scene.turnActive && scene.slotState < 4)
      scene.hudSprite.drawSprite(g, slotAnimations[scene.slotState], hero.x, hero.y);

    // the hud: score, landings against the target, the bonus of the turn
    drawBox(g, scene.hudSprite, 0, scene.hudBox, "" + LevelScreen.score);
    drawBox(g, scene.hudSprite, 2, scene.coinBox, scene.collected + "/" + LevelScreen.levelTarget);
    if (scene.turnActive)
    {
      drawBox(g, scene.hudSprite, 1, scene.bonusBox, "+" + scene.turnScore);
      if (scene.bonusFlag)
        g.drawImage(scene.comboImage, 180, scene.bonusBox[1], Graphics.BOTTOM | Graphics.HCENTER);
    }

    switch (scene.mode)
    {
      case 1:
        drawBox(g, scene.hudSprite, 10, scene.hintBox, scene.headerText);
        break;
      case 10:
        // The stage screen and level complete screen return before the default options soft key is
        // drawn.
        if (scene.levelSprite != null)
          drawPanel(g, scene.levelSprite, 2, scene.levelBox, scene.stageName, scene.stageTip, scene.tapText);
        return;
      case 5:
        if (scene.levelSprite != null)
          drawPanel(g, scene.levelSprite, 1, scene.levelBox, scene.completeTitle, scene.cheerText, scene.tapText);
        GameCanvas.drawSoftKeys(g, scene.labelNext, "");
        return;
      case 4:
        drawBox(g, scene.hudSprite, 10, scene.hintBox, gameOverLabel + " " + LevelScreen.score);
        GameCanvas.drawSoftKeys(g, scene.labelPlay, scene.labelBack);
        return;
    }
    GameCanvas.drawSoftKeys(g, scene.labelOptions, "");
  }

  // the in-game menu, its help pages and its quit confirmation
  private void paintMenu(Graphics g)
  {
    if (scene.helpVisible)
    {
      GameCanvas.drawHelpPages(g);
      return;
    }
    if (scene.menuItems == null) return;
    GameCanvas.drawMenuList(g, scene.menuItems, scene.menuIndex, 287, GameCanvas.menuIndices, 2, scene.menuSprite, true);
    scene.menuSprite.draw(g, 2, 0, 0);
    scene.menuSprite.draw(g, 3, 0, 0);
    if (scene.quitPending)
    {
      g.setColor(0x000000);
      // The outline sits one pixel outside the white fill on each side.
      g.drawRect(29, 497, 299, 94);
      g.setColor(0xffffff);
      g.fillRect(30, 498, 298, 93);
      GameCanvas.whiteFont.drawWrapped(g, scene.quitPrompt, 180, 545, Graphics.HCENTER | Graphics.VCENTER, 298);
      GameCanvas.drawSoftKeys(g, scene.labelYes, scene.labelNo);
    }
    else
    {
      GameCanvas.drawSoftKeys(g, scene.labelSelect, "");
    }
  }

  private static void drawBox(Graphics g, SpriteSheet sheet, int frame, int[] box, String text)
  {
    // Frames carry their own place, so the sheet is drawn at 0, 0.
    sheet.draw(g, frame, 0, 0);
    // The text is centred in the box and wrapped at its width. For box {10, 20, 100, 40}, the
    // centre is at 60, 40.
    GameCanvas.whiteFont.drawWrapped(g, text, box[0] + (box[2] >> 1), box[1] + (box[3] >> 1),
        Graphics.HCENTER | Graphics.VCENTER, box[2]);
  }

  // the stage screen and the level complete screen: a title, a line and "tap to continue"
  private static void drawPanel(Graphics g, SpriteSheet sheet, int frame, int[] box, String title, String text, String hint)
  {
    TextRenderer font = GameCanvas.whiteFont;
    sheet.draw(g, frame, 0, 0);
    int x = box[0] + (box[2] >> 1);
    font.drawWrapped(g, title, x, box[1] + 20, Graphics.TOP | Graphics.HCENTER, box[2]);
    font.drawWrapped(g, text, x, box[1] + (box[3] >> 1), Graphics.HCENTER | Graphics.VCENTER, box[2]);
    font.drawText(g, hint, x, box[1] + box[3] - 10, Graphics.BOTTOM | Graphics.HCENTER);
  }
}
