/*
 * Runs one play session of a platform-landing game as a set of per-frame states that share the
 * static Scroller track, the Actor hero and the static score and position fields. The constructor
 * reads the save record through ByteDecoder and picks the starting stage, level, score and mode
 * from kind. The caller must then call loadStep repeatedly until loaded is true, because it builds
 * the sprite sheets, track and hero that initLevel and the update methods use. updatePlay,
 * updateScroll, updateStageScreen and updateMenu each treat frameCount == -1 as a request to run
 * their setup, and end a state by changing mode or returning false, usually after resetting
 * frameCount to -1 so the next state runs its own setup. Progress and scores go back to the save
 * slots in updatePlay, showLevelComplete and release.
 */
import javax.microedition.lcdui.Image;

public final class LevelScreen
{
  /**
   * Counts loadStep calls; steps 5, 7, 9 and 10 do no work, and the counter returns to 0 once it
   * reaches 11.
   */
  byte loadingStep;
  /**
   * Current state: the constructor sets 0, 1 or 10 from kind, and the update methods later switch
   * it to 0, 4, 5 or 9; it stays -1 when kind is neither 1 nor 2.
   */
  int mode = -1;
  /**
   * -1 means the current state has not run its setup yet; each update method does its setup on
   * that value and then increments it.
   */
  int frameCount;
  String title;
  boolean loaded;
  /**
   * Statics shared by the update methods; loadStep creates them in steps 3 and 4 and release sets
   * them to null.
   */
  static Scroller track;
  static Actor hero;
  private static int comboMax;
  private static int ticks;
  /**
   * Camera offset, starting at -50 on both axes and moved by updateScroll with the same per-frame
   * speeds as the platforms.
   */
  static int camX;
  static int camY;
  static int spare;
  /**
   * Grows by gravity (22) on each moving frame of updateScroll, while elapsed grows by half of
   * that (11).
   */
  static int travelled;
  private static int elapsed;
  /**
   * Current level within the stage and current stage; together they select level record stageNo *
   * levelsPerStage + levelNo.
   */
  static int levelNo;
  static int stageNo;
  /**
   * Read from save slot 6 unless kind is 1 (then 1), and written back unchanged by
   * showLevelComplete.
   */
  static int maxStage;
  /**
   * Running score, loaded from slots 9 to 12 for kind 1 or from slots 2 to 5 otherwise, and raised
   * by every scored landing.
   */
  static int score;
  /**
   * Levels in each stage, parsed from text string 31 in loadStep step 0; it must be set and
   * non-zero before initLevel or showLevelComplete use it for indexing and wrapping.
   */
  private static int levelsPerStage;
  static int lastStage;
  /**
   * Scored landings needed in the current stage, from text string 50 + stageNo; reaching it in
   * kind 2 ends the level with mode 5.
   */
  static int levelTarget;
  private Image blankImage;
  private Image overlayImage;
  Image bgImage;
  Image comboImage;
  private byte[] saveSlots;
  /**
   * Up to ten integers parsed from one level record: entries 0, 1, 4, 5 and 6 go to track.init, 7
   * to 9 to hero.init unless kind is 1, and 2 and 3 become hero.offsetX and hero.speedY.
   */
  private static int[] levelParams;
  private SpriteSheet characterSprite;
  private SpriteSheet towerSprite;
  private SpriteSheet elementSprite;
  String headerText;
  private String[] levelLines;
  /**
   * Session type from the constructor; 1 and 2 select different save slots, starting points and
   * end-of-turn rules.
   */
  byte kind;
  byte stepX;
  boolean started;
  boolean overlayActive;
  int offset;
  byte[] flags = { 0, 0, 0 };
  String hintText;
  String tapText;
  String labelBack;
  String labelPlay;
  String labelOptions;
  String labelNext;
  byte startX;
  byte startType;
  boolean paused;
  boolean dead;
  boolean won;
  int[] spriteCoords;
  /**
   * Rectangles from HUD frames 0, 2, 1 and 10, each as {x, y, width, height}.
   */
  int[] hudBox;
  int[] coinBox;
  int[] bonusBox;
  int[] hintBox;
  int[] patchBox;
  int[] spareBox;
  SpriteSheet hudSprite;
  byte tokens;
  /**
   * Frames counted while the landing animation of a turn plays.
   */
  int turnTicks;
  int turnScore;
  /**
   * Outcome of the current drop: 0 none yet, 1 landed away from both edges, 3 hero.x within 6 px
   * of the platform's right edge, 4 within 6 px of its left edge, 2 a miss that ends the turn.
   */
  private int turnAction;
  /**
   * Pixels the hero slides left on the next sliding frame in track modes 2 and 4; counts 3, 2, 1,
   * then stays at 0, 6 px in total.
   */
  private int slideRemain;
  /**
   * Which landing band scored: 0 to 3 select HUD animations 3, 4, 6 and 5, and 4 means the
   * animation finished and the turn can close.
   */
  int slotState;
  /**
   * True from the frame a landing is scored until the turn closes; because turnAction stays set
   * across frames, this keeps the score from being added more than once.
   */
  boolean turnActive;
  private boolean sliding;
  /**
   * hitFlag marks a spike hit and is cleared by clearPanel; bonusFlag marks a combo bonus from
   * scoreLanding.
   */
  boolean hitFlag;
  boolean bonusFlag;
  /**
   * Collision rectangles as {x, y, w, h}; ballBox is rebuilt on each frame the hero carries an
   * action in hero mode 0.
   */
  private int[] platformBox;
  int[] playerBox;
  private int[] spikeBox;
  private int[] ballBox;
  /**
   * comboCount counts centre-band landings and hitCount counts every scored landing; while the two
   * are equal, every landing in the run hit the centre band.
   */
  private int comboCount;
  private int hitCount;
  /**
   * Scored landings in this level, compared with levelTarget in kind 2.
   */
  int collected;
  public Image panelImage;
  byte stepY;
  byte speedLimit;
  String completeTitle;
  String cheerText;
  /**
   * Scratch values for comparing score with a stored best; scoreBytes holds save slots 13 to 20
   * and is dropped after each use.
   */
  private int bestScore;
  private byte[] scoreBytes;
  SpriteSheet levelSprite;
  /**
   * closeMenu swaps this with mode, so after the menu closes it holds the mode that was left;
   * updatePlay checks it for 8.
   */
  int prevMode;
  /**
   * True after Quit is chosen, until the player confirms or cancels the prompt.
   */
  boolean quitPending;
  /**
   * Five entries in the order resume, help, sound, haptic, quit; updateMenu compares them by
   * reference with the label fields, so they must be the same String objects.
   */
  String[] menuItems;
  private String labelResume;
  private String labelQuit;
  private String labelSoundOn;
  private String labelSoundOff;
  private String labelHapticOn;
  private String labelHapticOff;
  private String labelSound;
  private String labelHaptic;
  String labelSelect;
  private String labelHelp;
  String labelYes;
  String labelNo;
  String quitPrompt;
  int menuIndex;
  boolean menuReady;
  /**
   * Save accessor; each use opens and reads it, then commits if slots changed, and closes it.
   */
  ByteDecoder save;
  Image blankPatch;
  Image whitePatch;
  SpriteSheet menuSprite;
  boolean helpVisible;
  String levelTitle;
  String levelHint;
  /**
   * Per-frame platform movement for updateScroll: a sixteenth of the gap between platforms, with
   * subStep holding the remainder of the vertical gap and tick accumulating it.
   */
  private int xSpeed;
  private int ySpeed;
  /**
   * Fixed at 22 by updateScroll's setup and used only to advance travelled and elapsed.
   */
  private int gravity;
  private byte subStep;
  private byte tick;
  String stageTip;
  String stageName;
  int[] levelBox;

  /**
   * Resets the per-session statics, reads the title strings and save slots, then picks the start
   * from type: 1 starts at stage 0 level 0 with its own score slots, while any other type starts
   * at startStage and startLevel with the progress score.
   */
  public LevelScreen(byte type, int startStage, int startLevel)
  {
    // Ten entries; initLevel writes one per line of the level record, so a record may hold at most
    // ten lines.
    levelParams = new int[10];
    this.loadingStep = 0;
    this.frameCount = -1;
    this.loaded = false;
    this.started = false;
    comboMax = 0;
    ticks = 0;
    camX = -50;
    camY = -50;
    travelled = 0;
    elapsed = 0;
    this.kind = type;
    
    GameUtil.loadText(GameCanvas.languageFile);
    this.title = GameUtil.getString(7);
    this.headerText = GameUtil.getString(27);
    GameUtil.clearText();
    
    this.spriteCoords = new int[4];
    
    // The save must be opened and read before ByteDecoder.get returns slot values; it is closed
    // below once the needed slots have been copied.
    this.save = new ByteDecoder();
    this.save.open();
    this.save.read();
    
    this.saveSlots = new byte[12];
    for (int i = 0; i < this.saveSlots.length; i++) {
      // Save slot numbers start at 1, so saveSlots[i] holds slot i + 1.
      this.saveSlots[i] = ByteDecoder.get((byte)(i + 1));
    }
    if (this.kind == 1)
    {
      stageNo = 0;
      levelNo = 0;
      maxStage = 1;
      // Kind 1 score is four bytes in slots 9 to 12 (saveSlots[8..11]), combined by
      // ByteDecoder.toInt.
      score = ByteDecoder.toInt(this.saveSlots[8], this.saveSlots[9], this.saveSlots[10], this.saveSlots[11]);
    }
    else
    {
      stageNo = startStage;
      levelNo = startLevel;
      
      System.out.println("iStageNo:" + stageNo);
      System.out.println("iLevelNo:" + levelNo);
      
      // Slot 6 holds maxStage and slots 2 to 5 the progress score.
      maxStage = this.saveSlots[5];
      
      score = ByteDecoder.toInt(this.saveSlots[1], this.saveSlots[2], this.saveSlots[3], this.saveSlots[4]);
    }
    // Slot 7 is read for every kind and written back unchanged by showLevelComplete.
    this.startType = this.saveSlots[6];
    
    this.save.close();
    // Kind 2 starting at level 0 begins in mode 10 and any later level in mode 0; kind 1 begins in
    // mode 1.
    if (this.kind == 2)
    {
      if (startLevel == 0)
      {
        this.mode = 10;
        return;
      }
      this.mode = 0;
      
      return;
    }
    if (this.kind == 1) {
      this.mode = 1;
    }
  }
  
  // Loads the level resources, one step per call.
  public final void loadStep()
  {
    // Step 0 loads the text and leaves it loaded so that step 1 can read the labels before
    // clearing it; the steps must therefore run in order.
    if (this.loadingStep == 0)
    {
      GameUtil.loadText(GameCanvas.languageFile);
      levelsPerStage = Integer.parseInt(GameUtil.getString(31));
      lastStage = Integer.parseInt(GameUtil.getString(32));
    }
    else if (this.loadingStep == 1)
    {
      GameUtil.getString(36);
      this.labelBack = GameUtil.getString(29);
      this.labelPlay = GameUtil.getString(30);
      this.labelOptions = GameUtil.getString(34);
      this.labelNext = GameUtil.getString(35);
      GameUtil.clearText();
    }
    else if (this.loadingStep == 2)
    {
      // A failure to load the combo image is only printed; loading goes on with comboImage left
      // null.
      try
      {
        this.comboImage = Actor.loadImage("/combo.png");
      }
      catch (Exception localException)
      {
        System.out.println(" ERROR LOADING BG IMAGES " + localException);
      }
      // The HUD sheet loaded here is needed in steps 3 and 4, which pass it to the Scroller and
      // the Actor.
      this.hudSprite = new SpriteSheet("/hud.png", "/hud.bin");
      this.hudSprite.load();
      this.elementSprite = new SpriteSheet("/elements_sprite.png", "/elements.bin");
      this.elementSprite.load();
      
      this.hudBox = this.hudSprite.getRect(0);
      
      this.coinBox = this.hudSprite.getRect(2);
      
      this.bonusBox = this.hudSprite.getRect(1);
      
      this.hintBox = this.hudSprite.getRect(10);
    }
    else if (this.loadingStep == 3)
    {
      this.towerSprite = new SpriteSheet("/tower_sprite.png", "/tower.bin");
      this.towerSprite.load();
      
      // The returned image is not stored.
      Actor.loadImage("/spike2.png");
      this.bgImage = Actor.loadImage("/bg_0_.png");
      track = new Scroller(this.towerSprite, this.hudSprite);
    }
    else if (this.loadingStep == 4)
    {
      this.characterSprite = new SpriteSheet("/character_sprite.png", "/character.bin");
      this.characterSprite.load();
      hero = new Actor(this.characterSprite, this.hudSprite);
    }
    else if (this.loadingStep == 6)
    {
      // Step 6 needs levelsPerStage from step 0 and the track and hero built in steps 3 and 4.
      initLevel();
    }
    else if (this.loadingStep == 8)
    {
      GameCanvas.soundManager.load(true);
    }
    // After the eleventh call the counter wraps to 0 and loaded becomes true, so a caller keeps
    // calling until loaded is set.
    this.loadingStep += 1;
    if (this.loadingStep == 11)
    {
      this.loadingStep = 0;
      this.loaded = true;
    }
  }
  
  public final void initLevel()
  {
    // Clears the landing and combo counters for the new level.
    this.collected = 0;this.hitCount = 0;this.comboCount = 0;
    // Record index: with 5 levels per stage, stage 2 level 3 reads record 2 * 5 + 3 = 13 of the
    // level file.
    this.levelLines = GameUtil.loadStrings("/FINAL.bin", stageNo * levelsPerStage + levelNo);
    for (int i = 0; i < this.levelLines.length; i++)
    {
      levelParams[i] = Integer.parseInt(this.levelLines[i]);
      System.out.println("iLevelParams[" + i + "] " + levelParams[i]);
    }
    GameUtil.loadText(GameCanvas.languageFile);
    // The stage target is read again for each level from text string 50 + stageNo.
    levelTarget = Integer.parseInt(GameUtil.getString(50 + stageNo));
    GameUtil.clearText();
    
    // track.init places the platforms, so the hero can be put on the first platform's coordinates
    // right after it.
    track.init(levelParams[1], levelParams[0], levelParams[4], levelParams[5], levelParams[6]);
    // Kind 1 ignores parameters 7 to 9 and passes zeros to the hero instead.
    if (this.kind == 1) {
      hero.init(Scroller.xPositions[0], Scroller.yPositions[0], 0, 0, 0);
    } else {
      hero.init(Scroller.xPositions[0], Scroller.yPositions[0], levelParams[8], levelParams[9], levelParams[7]);
    }
    hero.offsetX = levelParams[2];
    hero.speedY = levelParams[3];
  }
  
  /**
   * Drops the level resources, resets progress in the save record and stops the sound; track and
   * hero become null, so the update methods need a new loadStep cycle before they can run again.
   */
  public final void release()
  {
    this.headerText = null;
    this.title = null;
    this.characterSprite = null;
    this.loaded = false;
    this.towerSprite = null;
    this.blankImage = null;
    this.overlayImage = null;
    hero = null;
    track = null;
    this.comboImage = null;
    
    this.save.open();
    this.save.read();
    // Kind 1 clears its score in slots 9 to 12. Other kinds clear slots 2 to 5 and 7 and set slot
    // 6 to 10; when the last stage was reached, they also store lastStage - 1 in slot 8 and
    // levelsPerStage - 1 in slot 1.
    if (this.kind == 1)
    {
      ByteDecoder.set((byte)9, (byte)0);
      ByteDecoder.set((byte)10, (byte)0);
      ByteDecoder.set((byte)11, (byte)0);
      ByteDecoder.set((byte)12, (byte)0);
    }
    else
    {
      ByteDecoder.set((byte)7, (byte)0);
      ByteDecoder.set((byte)2, (byte)0);
      ByteDecoder.set((byte)3, (byte)0);
      ByteDecoder.set((byte)4, (byte)0);
      ByteDecoder.set((byte)5, (byte)0);
      ByteDecoder.set((byte)6, (byte)10);
      
      if (stageNo == lastStage)
      {
        ByteDecoder.set((byte)8, (byte)(lastStage - 1));
        ByteDecoder.set((byte)1, (byte)(levelsPerStage - 1));
      }
    }
    this.save.commit();
    this.save.close();
    
    GameCanvas.soundManager.stopSound();
    GameCanvas.soundManager.unload();
  }
  
  /**
   * Leaves the play state: hides the overlay, releases the black patch and sets frameCount to -1
   * so the next state runs its setup.
   */
  private void endTurn()
  {
    this.overlayActive = false;
    this.blankPatch = null;
    this.frameCount = -1;
  }
  
  /**
   * Advances one frame of a drop onto the current platform. It moves the hero, builds the
   * collision rectangles, classifies the outcome into turnAction, scores a landing once, plays its
   * HUD animation and finally switches mode. It always returns true.
   */
  public final boolean updatePlay()
  {
    if (this.frameCount == -1)
    {
      // Returning with prevMode 8 and no outcome yet resumes the drop without resetting it; in
      // every other case the turn state is reset.
      if ((this.prevMode == 8) && (this.turnAction == 0)) {
        this.prevMode = -1;
      } else {
        // Horizontal speed loses a quarter, rounded down by the shift: 20 becomes 15, while 3
        // stays 3.
        hero.speedX -= (hero.speedX >> 2);
        hero.facing = 4;
        
        this.turnTicks = 0;this.turnScore = 0;this.turnActive = false;
        this.sliding = false;
        this.hitFlag = false;
        this.bonusFlag = false;
        
        this.slideRemain = 3;this.turnAction = 0;
        
        this.blankPatch = Actor.loadImage("/blackpatch.png");
        
        this.hudSprite.resetAnimation(3);
        this.hudSprite.resetAnimation(4);
        this.hudSprite.resetAnimation(6);
        this.hudSprite.resetAnimation(5);
      }
      this.frameCount += 1;
    }
    if (!this.sliding)
    {
      // The hero moves left by speedX + offsetX and down by speedY + animFrame, and animFrame
      // grows by 2 per frame: with speedY 3 and animFrame starting at 0 the drops are 3, 5 and 7
      // px.
      hero.x -= (hero.speedX + hero.offsetX);
      hero.y += (hero.speedY + hero.animFrame);
      hero.animFrame += 2;
    }
    // In track mode 3 the spike rectangle follows the first hint position and the track's hint
    // size.
    if (track.mode == 3)
    {
      track.spikeBox[0] = Scroller.hintX[0];
      track.spikeBox[1] = Scroller.hintY[0];
      track.spikeBox[2] = track.hintWidth;
      track.spikeBox[3] = track.hintHeight;
      this.spikeBox = track.spikeBox;
    }
    // While sliding, the hero's rectangle comes from a different point set.
    if (!this.sliding) {
      this.playerBox = hero.getPoints(7);
    } else {
      this.playerBox = hero.getPoints(10);
    }
    // The platform rectangle comes from tower frame column + 11, is moved to the second platform's
    // position, and its bottom is extended 20 px lower.
    track.platformBox = track.towerSheet.getRect(track.column + 1 + 10);
    track.platformBox[0] += Scroller.xPositions[1];
    track.platformBox[1] += Scroller.yPositions[1];
    track.platformBox[3] += 20;
    this.platformBox = track.platformBox;
    // A ball rectangle is built only in hero mode 0 with a positive action. Actions 4, 3 and 2 use
    // HUD frames 51, 52 and 53, offset by hero.limitX and limitY; other actions leave a zero-sized
    // rectangle at that offset.
    if ((hero.mode == 0) && (hero.action > 0))
    {
      this.ballBox = new int[4];
      if (hero.action == 4)
      {
        this.ballBox[0] = this.hudSprite.getX(51);
        this.ballBox[1] = this.hudSprite.getY(51);
        this.ballBox[2] = this.hudSprite.getWidth(51);
        this.ballBox[3] = this.hudSprite.getHeight(51);
      }
      else if (hero.action == 3)
      {
        this.ballBox[0] = this.hudSprite.getX(52);
        this.ballBox[1] = this.hudSprite.getY(52);
        this.ballBox[2] = this.hudSprite.getWidth(52);
        this.ballBox[3] = this.hudSprite.getHeight(52);
      }
      else if (hero.action == 2)
      {
        this.ballBox[0] = this.hudSprite.getX(53);
        this.ballBox[1] = this.hudSprite.getY(53);
        this.ballBox[2] = this.hudSprite.getWidth(53);
        this.ballBox[3] = this.hudSprite.getHeight(53);
      }
      this.ballBox[0] += hero.limitX;
      this.ballBox[1] += hero.limitY;
      // Touching the ball ends the drop as a miss and stops horizontal motion.
      if (GameUtil.rectsIntersect(this.playerBox[0], this.playerBox[1], this.playerBox[2], this.playerBox[3], this.ballBox[0], this.ballBox[1], this.ballBox[2], this.ballBox[3]))
      {
        this.turnAction = 2;
        hero.speedX = 0;
      }
    }
    else
    {
      System.out.println("------------");
    }
    // A player whose bottom is below the extended platform bottom has fallen past it.
    if (this.playerBox[1] + this.playerBox[3] > this.platformBox[1] + this.platformBox[3]) {
      this.turnAction = 2;
    }
    // A spike hit ends the turn at once with hitFlag set and skips the platform check below.
    if ((track.mode == 3) && (GameUtil.rectsIntersect(this.playerBox[0], this.playerBox[1], this.playerBox[2], this.playerBox[3], this.spikeBox[0], this.spikeBox[1], this.spikeBox[2], this.spikeBox[3])))
    {
      this.hitFlag = true;
      endTurn();
      this.mode = 4;
    }
    else if ((!this.sliding) && (GameUtil.rectsIntersect(this.playerBox[0], this.playerBox[1], this.playerBox[2], this.playerBox[3], this.platformBox[0], this.platformBox[1], this.platformBox[2], this.platformBox[3])))
    {
      // In track modes 1 and 4, revealing starts on first contact.
      if ((track.mode == 1) || (track.mode == 4)) {
        track.revealed = true;
      }
      // Only contact from above counts: the player's bottom must be more than hero.speed above the
      // platform's bottom. Both branches then put the hero on the platform top.
      if (this.playerBox[1] + this.playerBox[3] < this.platformBox[1] + this.platformBox[3] - hero.speed)
      {
        if ((track.mode != 2) && (track.mode != 4)) {
          hero.y = (this.platformBox[1] - hero.height);
        } else {
          hero.y = (this.platformBox[1] - hero.height);
        }
        // Once either side of the player lies within the platform's width, the landing is
        // classified by hero.x: for a platform at x 100 with width 60, hero.x 156 gives 3, 103
        // gives 4 and 130 gives 1.
        if (((this.playerBox[0] > this.platformBox[0]) && (this.playerBox[0] < this.platformBox[0] + this.platformBox[2])) || ((this.playerBox[0] + this.playerBox[2] < this.platformBox[0] + this.platformBox[2]) && (this.playerBox[0] + this.playerBox[2] > this.platformBox[0])))
        {
          hero.speedX = 0;
          if (hero.x > this.platformBox[0] + this.platformBox[2] - 6) {
            this.turnAction = 3;
          } else if (hero.x < this.platformBox[0] + 6) {
            this.turnAction = 4;
          } else {
            this.turnAction = 1;
          }
        }
      }
    }
    // While a mode 1 or 4 platform is revealed the hero rides its top; when the platform reaches
    // tableY[1], the track moves to phase 2 and revealing stops.
    if (((track.mode == 1) || (track.mode == 4)) && (track.revealed))
    {
      hero.y = (Scroller.yPositions[1] - hero.height);
      if (Scroller.yPositions[1] == track.tableY[1])
      {
        track.phase = 2;
        track.revealed = false;
      }
    }
    // Runs on every frame while turnAction is set; turnActive makes each scoring branch add to
    // score only once.
    switch (this.turnAction)
    {
    // In track modes 2 and 4 the hero waits while checkTurn is true. After that, a player whose
    // right side is left of xPositions[1] minus half the spacing misses; otherwise the hero stands
    // and scores.
    case 1: 
      this.sliding = true;
      Scroller.showThird = true;
      if ((track.mode == 2) || (track.mode == 4))
      {
        if (!hero.checkTurn())
        {
          if (this.playerBox[0] + this.playerBox[2] < Scroller.xPositions[1] - (Scroller.spacing >> 1))
          {
            this.turnAction = 2;
          }
          else
          {
            hero.facing = 0;hero.action = 0;
            if (!this.turnActive)
            {
              this.turnTicks = 0;
              this.turnActive = true;
              this.turnScore = scoreLanding(hero.x, false);
              score += this.turnScore;
            }
          }
        }
        else {
          hero.facing = 9;
        }
      }
      else
      {
        hero.facing = 0;
        if (!this.turnActive)
        {
          this.turnTicks = 0;
          this.turnActive = true;
          this.turnScore = scoreLanding(hero.x, false);
          score += this.turnScore;
        }
      }
      break;
    // Like case 1 in modes 2 and 4. In other modes, checkHit being true shows facing 6, and once
    // it is false the landing scores as a right-side one.
    case 3: 
      this.sliding = true;
      Scroller.showThird = true;
      if ((track.mode == 2) || (track.mode == 4)) {
        if (!hero.checkTurn())
        {
          if (this.playerBox[0] + this.playerBox[2] < Scroller.xPositions[1] - (Scroller.spacing >> 1))
          {
            this.turnAction = 2;
          }
          else
          {
            hero.facing = 0;hero.action = 0;
            if (!this.turnActive)
            {
              this.turnTicks = 0;
              this.turnActive = true;
              this.turnScore = scoreLanding(hero.x, false);
              score += this.turnScore;
            }
          }
        }
        else {
          hero.facing = 9;
        }
      }
      else if (!hero.checkHit())
      {
        hero.facing = 0;
        if (!this.turnActive)
        {
          this.turnTicks = 0;
          this.turnActive = true;
          this.turnScore = scoreLanding(hero.x, true);
          score += this.turnScore;
        }
      }
      else
      {
        hero.facing = 6;
      }
      break;
    // In modes 2 and 4 a left-edge landing never scores: it misses once checkTurn is false. In
    // other modes it shows facing 5 while checkHit holds, then scores like case 3.
    case 4: 
      this.sliding = true;
      Scroller.showThird = true;
      if ((track.mode == 2) || (track.mode == 4)) {
        if (!hero.checkTurn()) {
          this.turnAction = 2;
        } else {
          hero.facing = 9;
        }
      }
      else
      {
        if (!hero.checkHit())
        {
          hero.facing = 0;
          if (!this.turnActive)
          {
            this.turnTicks = 0;
            this.turnActive = true;
            this.turnScore = scoreLanding(hero.x, true);
            score += this.turnScore;
          }
        }
        else
        {
          hero.facing = 5;
        }
      }
      break;
    // A miss closes the turn and switches to mode 4.
    case 2: 
      endTurn();
      this.mode = 4;
    }
    // Sliding in modes 2 and 4 carries the hero left by slideRemain, 3 + 2 + 1 = 6 px in total.
    if (((track.mode == 2) || (track.mode == 4)) && (this.sliding))
    {
      hero.x -= this.slideRemain;
      if (this.slideRemain <= 0) {
        this.slideRemain = 0;
      } else {
        this.slideRemain -= 1;
      }
    }
    // After scoring, the HUD animation chosen by slotState plays out; when it stops, it is reset
    // and slotState becomes 4, which closes the turn on the next frame.
    if (this.turnActive)
    {
      this.turnTicks += 1;
      switch (this.slotState)
      {
      case 0: 
        if (!this.hudSprite.isAnimating(3))
        {
          this.hudSprite.resetAnimation(3);
          this.slotState = 4;
        }
        break;
      case 1: 
        if (!this.hudSprite.isAnimating(4))
        {
          this.hudSprite.resetAnimation(4);
          this.slotState = 4;
        }
        break;
      case 2: 
        if (!this.hudSprite.isAnimating(6))
        {
          this.hudSprite.resetAnimation(6);
          this.slotState = 4;
        }
        break;
      case 3: 
        if (!this.hudSprite.isAnimating(5))
        {
          this.hudSprite.resetAnimation(5);
          this.slotState = 4;
        }
        break;
      case 4: 
        this.turnActive = false;
        // Kind 1 stores the running score in slots 9 to 12 after every landing, and copies it to
        // slots 17 to 20 (scoreBytes[4..7]) when it beats the value there.
        if (this.kind == 1)
        {
          this.save = new ByteDecoder();
          this.save.open();
          this.save.read();
          
          byte[] currentBytes = ByteDecoder.toBytes(score);
          ByteDecoder.set((byte)9, currentBytes[0]);
          ByteDecoder.set((byte)10, currentBytes[1]);
          ByteDecoder.set((byte)11, currentBytes[2]);
          ByteDecoder.set((byte)12, currentBytes[3]);
          
          this.scoreBytes = new byte[8];
          for (int i = 0; i < this.scoreBytes.length; i++) {
            this.scoreBytes[i] = ByteDecoder.get((byte)(i + 1 + 12));
          }
          this.bestScore = ByteDecoder.toInt(this.scoreBytes[4], this.scoreBytes[5], this.scoreBytes[6], this.scoreBytes[7]);
          if (score > this.bestScore)
          {
            byte[] bestBytes = ByteDecoder.toBytes(score);
            ByteDecoder.set((byte)17, bestBytes[0]);
            ByteDecoder.set((byte)18, bestBytes[1]);
            ByteDecoder.set((byte)19, bestBytes[2]);
            ByteDecoder.set((byte)20, bestBytes[3]);
          }
          this.scoreBytes = null;
          
          this.save.commit();
          this.save.close();
        }
        // Kind 2 ends the level with mode 5 once collected reaches levelTarget; every other result
        // goes to mode 9.
        Scroller.shownCount += 1;
        if ((this.kind == 2) && (this.collected >= levelTarget))
        {
          endTurn();
          this.mode = 5;
        }
        else
        {
          endTurn();
          this.mode = 9;
        }
        break;
      }
    }
    return true;
  }
  
  // Scores a landing by its distance from the platform centre and tracks the combo.
  private int scoreLanding(int pos, boolean right)
  {
    int multiplier = 0;
    int scoreBonus = 0;
    // Band edges sit 6 px apart on each side of xPositions[1]: with xPositions[1] at 180, band 0
    // spans 174 to 186 and band 1 spans 168 to 192. ScoreTable.points needs at least four entries.
    int[] leftSlots = new int[ScoreTable.points.length];
    int[] rightSlots = new int[ScoreTable.points.length];
    for (int i = 0; i < leftSlots.length; i++)
    {
      leftSlots[i] = (Scroller.xPositions[1] - (i + 1) * 6);
      rightSlots[i] = (Scroller.xPositions[1] + (i + 1) * 6);
    }
    // Band 0 scores points[0] and extends the combo, and band 1 scores points[1]; anything outside
    // them scores points[3] or points[2] by side. Every branch counts one collected landing.
    if ((pos >= leftSlots[0]) && (pos <= rightSlots[0]))
    {
      multiplier = ScoreTable.points[0];
      this.comboCount += 1;
      this.collected += 1;
      this.slotState = 0;
    }
    else if ((pos >= leftSlots[1]) && (pos <= rightSlots[1]))
    {
      multiplier = ScoreTable.points[1];
      this.collected += 1;
      this.slotState = 1;
    }
    else if (right)
    {
      multiplier = ScoreTable.points[3];
      this.collected += 1;
      this.slotState = 2;
    }
    else
    {
      multiplier = ScoreTable.points[2];
      this.collected += 1;
      this.slotState = 3;
    }
    this.hitCount += 1;
    // Vibrates on a centre-band landing when vibration is enabled.
    if ((multiplier == ScoreTable.points[0]) && (GameCanvas.vibrationOn)) {
      GameCanvas.vibrate(100);
    }
    // Any landing outside band 0 makes hitCount differ from comboCount and resets both. Unbroken
    // runs of 3, 5, 10 and 15 centre landings add 2000, 5000, 10000 and 20000 and set bonusFlag;
    // at 15, comboCount also restarts.
    if (this.hitCount != this.comboCount)
    {
      this.hitCount = 0;
      this.comboCount = 0;
    }
    else if (this.comboCount == 3)
    {
      this.bonusFlag = true;
      scoreBonus = 2000;
    }
    else if (this.comboCount == 5)
    {
      scoreBonus = 5000;
      this.bonusFlag = true;
    }
    else if (this.comboCount == 10)
    {
      scoreBonus = 10000;
      this.bonusFlag = true;
    }
    else if (this.comboCount == 15)
    {
      this.bonusFlag = true;
      scoreBonus = 20000;
      this.comboCount = 0;
    }
    return multiplier + scoreBonus;
  }
  
  /**
   * Drops the panel image and hit flag and sets frameCount to -1 for the next state's setup.
   */
  public final void clearPanel()
  {
    this.panelImage = null;
    this.hitFlag = false;this.frameCount = -1;
  }
  
  /**
   * Prepares the level-complete screen and saves progress: advances to the next level, wrapping
   * into the next stage, writes position and score, and updates the best score in slots 13 to 16.
   */
  public final void showLevelComplete()
  {
    GameCanvas.soundManager.stopSound();
    GameCanvas.soundManager.unload();
    
    this.whitePatch = Actor.loadImage("/whitepatch.png");
    this.blankPatch = Actor.loadImage("/blackpatch.png");
    
    this.levelSprite = new SpriteSheet("/level_sprite.png", "/level.bin");
    this.levelSprite.load();
    
    GameUtil.loadText(GameCanvas.languageFile);
    this.completeTitle = GameUtil.getString(38);
    this.tapText = GameUtil.getString(11);
    // One of three consecutive cheer strings from 83, picked by GameUtil.randomInt(3).
    this.cheerText = GameUtil.getString(83 + GameUtil.randomInt(3));
    GameUtil.clearText();
    this.levelBox = this.levelSprite.getRect(1);
    // levelNo wraps by levelsPerStage: with 5 levels per stage, level 4 becomes 0 and stageNo then
    // goes up by one.
    levelNo = (++levelNo % levelsPerStage);
    this.save.open();
    this.save.read();
    byte[] currentBytes = ByteDecoder.toBytes(score);
    if (levelNo == 0) {
      stageNo += 1;
    }
    // Progress layout: slot 1 level, slots 2 to 5 score bytes, slot 6 maxStage, slot 7 startType,
    // slot 8 stage; the constructor reads slots 2 to 7 back.
    ByteDecoder.set((byte)1, (byte)levelNo);
    ByteDecoder.set((byte)2, currentBytes[0]);
    ByteDecoder.set((byte)3, currentBytes[1]);
    ByteDecoder.set((byte)4, currentBytes[2]);
    ByteDecoder.set((byte)5, currentBytes[3]);
    ByteDecoder.set((byte)6, (byte)maxStage);
    ByteDecoder.set((byte)7, this.startType);
    ByteDecoder.set((byte)8, (byte)stageNo);
    this.scoreBytes = new byte[8];
    for (int i = 0; i < this.scoreBytes.length; i++) {
      this.scoreBytes[i] = ByteDecoder.get((byte)(i + 1 + 12));
    }
    // This path compares with the best score in slots 13 to 16 (scoreBytes[0..3]), which are
    // separate from kind 1's slots 17 to 20.
    this.bestScore = ByteDecoder.toInt(this.scoreBytes[0], this.scoreBytes[1], this.scoreBytes[2], this.scoreBytes[3]);
    if (score > this.bestScore)
    {
      byte[] bestBytes = ByteDecoder.toBytes(score);
      ByteDecoder.set((byte)13, bestBytes[0]);
      ByteDecoder.set((byte)14, bestBytes[1]);
      ByteDecoder.set((byte)15, bestBytes[2]);
      ByteDecoder.set((byte)16, bestBytes[3]);
    }
    this.save.commit();
    this.save.close();
    this.scoreBytes = null;
    // Moves frameCount on, from -1 to 0 when called as setup.
    this.frameCount += 1;
  }
  
  private void closeMenu()
  {
    this.labelResume = (this.labelQuit = null);
    this.menuItems = null;
    
    // The swap restores the mode that was active before the menu and leaves the menu's mode in
    // prevMode.
    int previous = this.mode;this.mode = this.prevMode;this.prevMode = previous;
    this.labelSound = null;
    this.labelSoundOn = (this.labelSoundOff = null);
    this.labelHapticOn = (this.labelHapticOff = null);
    this.labelHaptic = (this.labelSelect = null);
    GameCanvas.menuIndices = null;
    
    this.blankPatch = null;
    this.blankPatch = Actor.loadImage("/blackpatch.png");
    // Modes 2 and 3 resume without rerunning their setup; all other modes get frameCount -1.
    if ((this.mode != 2) && (this.mode != 3)) {
      this.frameCount = -1;
    }
    this.menuSprite = null;
    this.labelHelp = null;
    // Clearing the pointer keeps the tap that closed the menu from acting on the restored state.
    GameCanvas.pointerX = -1;
    GameCanvas.pointerY = -1;
    GameCanvas.buttonRects = null;
  }
  
  /**
   * Runs the pause menu: the prev and next buttons cycle through five items, select or the
   * bottom-left square activates one, and Quit asks for confirmation. It returns false only when
   * quit is confirmed, after closeMenu has restored the previous mode.
   */
  public final boolean updateMenu()
  {
    // Setup stops the sound and loads the labels, picking the sound and haptic labels from the
    // current settings.
    if (this.frameCount == -1)
    {
      this.quitPending = false;
      GameCanvas.soundManager.stopSound();
      GameCanvas.soundManager.unload();
      
      this.menuReady = true;
      
      GameCanvas.menuIndices = new int[] { 13, 25, 7, 6, 15 };
      
      this.menuIndex = 0;
      GameUtil.loadText(GameCanvas.languageFile);
      this.labelYes = GameUtil.getString(1);
      this.labelNo = GameUtil.getString(2);
      this.quitPrompt = GameUtil.getString(89);
      this.labelResume = GameUtil.getString(28);
      this.labelSoundOn = GameUtil.getString(39);
      this.labelSoundOff = GameUtil.getString(40);
      this.labelHapticOn = GameUtil.getString(41);
      this.labelHapticOff = GameUtil.getString(42);
      this.labelQuit = GameUtil.getString(20);
      this.labelSelect = GameUtil.getString(17);
      this.labelHelp = GameUtil.getString(13);
      if (GameCanvas.soundOn) {
        this.labelSound = this.labelSoundOn;
      } else {
        this.labelSound = this.labelSoundOff;
      }
      if (GameCanvas.vibrationOn) {
        this.labelHaptic = this.labelHapticOn;
      } else {
        this.labelHaptic = this.labelHapticOff;
      }
      GameUtil.clearText();
      this.menuItems = new String[] { this.labelResume, this.labelHelp, this.labelSound, this.labelHaptic, this.labelQuit };
      
      this.menuSprite = new SpriteSheet("/menu.png", "/menu.bin");
      this.menuSprite.load();
      
      this.whitePatch = Actor.loadImage("/whitepatch.png");
      
      // Twelve ints: the prev, next and select button rectangles from menu frames 2, 3 and 1, four
      // values each as {x, y, w, h}.
      GameCanvas.buttonRects = new int[12];
      int[] prevRect = this.menuSprite.getRect(2);
      GameCanvas.buttonRects[0] = prevRect[0];GameCanvas.buttonRects[1] = prevRect[1];GameCanvas.buttonRects[2] = prevRect[2];GameCanvas.buttonRects[3] = prevRect[3];
      
      int[] nextRect = this.menuSprite.getRect(3);
      GameCanvas.buttonRects[4] = nextRect[0];GameCanvas.buttonRects[5] = nextRect[1];GameCanvas.buttonRects[6] = nextRect[2];GameCanvas.buttonRects[7] = nextRect[3];
      
      int[] selectRect = this.menuSprite.getRect(1);
      GameCanvas.buttonRects[8] = selectRect[0];GameCanvas.buttonRects[9] = selectRect[1];GameCanvas.buttonRects[10] = selectRect[2];GameCanvas.buttonRects[11] = selectRect[3];
      
      GameCanvas.buttonFlags = new byte[2];
      
      this.frameCount += 1;
    }
    // When the help pages' back button is tapped, they close and the menu reloads.
    if ((this.helpVisible) && (!GameCanvas.updateHelpPages()))
    {
      this.helpVisible = false;
      this.frameCount = -1;
    }
    if (GameUtil.pointInRect(GameCanvas.pointerX, GameCanvas.pointerY, GameCanvas.buttonRects[0], GameCanvas.buttonRects[1], GameCanvas.buttonRects[2], GameCanvas.buttonRects[3]))
    {
      GameCanvas.buttonPressed = true;
      GameCanvas.buttonFlags[0] = 1;
      // The index wraps: prev from 0 goes to 4, and next from 4 goes to 0.
      if (this.menuIndex <= 0) {
        this.menuIndex = (this.menuItems.length - 1);
      } else {
        this.menuIndex -= 1;
      }
    }
    else if (GameUtil.pointInRect(GameCanvas.pointerX, GameCanvas.pointerY, GameCanvas.buttonRects[4], GameCanvas.buttonRects[5], GameCanvas.buttonRects[6], GameCanvas.buttonRects[7]))
    {
      GameCanvas.buttonPressed = true;
      GameCanvas.buttonFlags[1] = 1;
      if (this.menuIndex >= this.menuItems.length - 1) {
        this.menuIndex = 0;
      } else {
        this.menuIndex += 1;
      }
    }
    // While the quit prompt shows, the 80 px square at (0, 560) confirms and the one at (280, 560)
    // cancels; confirm is checked first.
    if ((this.quitPending) && (GameUtil.pointInRect(GameCanvas.pointerX, GameCanvas.pointerY, 0, 560, 80, 80)))
    {
      closeMenu();
      return false;
    }
    if ((this.quitPending) && (GameUtil.pointInRect(GameCanvas.pointerX, GameCanvas.pointerY, 280, 560, 80, 80))) {
      this.quitPending = false;
    } else if ((GameUtil.pointInRect(GameCanvas.pointerX, GameCanvas.pointerY, GameCanvas.buttonRects[8], GameCanvas.buttonRects[9], GameCanvas.buttonRects[10], GameCanvas.buttonRects[11])) || (GameUtil.pointInRect(GameCanvas.pointerX, GameCanvas.pointerY, 0, 560, 80, 80)))
    {
      // Items are matched by reference to the label fields. The toggles below swap their entry to
      // the other label and update the matching field, so the next comparison still holds.
      if (this.menuItems[this.menuIndex] == this.labelResume)
      {
        closeMenu();
        // Resume reloads the sound that setup unloaded and starts sound 0.
        GameCanvas.soundManager.load(true);
        GameCanvas.soundManager.play(0, -1);
      }
      else if (this.menuItems[this.menuIndex] == this.labelHelp)
      {
        this.helpVisible = true;
      }
      else if (this.menuItems[this.menuIndex] == this.labelSound)
      {
        if (!GameCanvas.soundOn)
        {
          GameCanvas.soundOn = true;
          this.labelSound = this.labelSoundOn;
        }
        else
        {
          GameCanvas.soundOn = false;
          this.labelSound = this.labelSoundOff;
        }
        this.menuItems[this.menuIndex] = this.labelSound;
      }
      else if (this.menuItems[this.menuIndex] == this.labelHaptic)
      {
        if (!GameCanvas.vibrationOn)
        {
          GameCanvas.vibrationOn = true;
          this.labelHaptic = this.labelHapticOn;
          GameCanvas.vibrate(100);
        }
        else
        {
          GameCanvas.vibrationOn = false;
          this.labelHaptic = this.labelHapticOff;
        }
        this.menuItems[this.menuIndex] = this.labelHaptic;
      }
      else if (this.menuItems[this.menuIndex] == this.labelQuit)
      {
        this.quitPending = true;
      }
    }
    // After a prev or next press, frameCounter counts frames while buttonPressed is set; once it
    // passes 10, both arrow flags are cleared and the counter restarts.
    GameCanvas.consumeTap();
    if (GameCanvas.frameCounter > 10)
    {
      GameCanvas.frameCounter = 0;
      if (GameCanvas.buttonFlags[0] == 1) {
        GameCanvas.buttonFlags[0] = 0;
      }
      if (GameCanvas.buttonFlags[1] == 1) {
        GameCanvas.buttonFlags[1] = 0;
      }
    }
    else if (GameCanvas.buttonPressed)
    {
      GameCanvas.frameCounter += 1;
    }
    return true;
  }
  
  /**
   * Releases the level-complete screen's texts and images and sets frameCount to -1.
   */
  public final void hideLevelComplete()
  {
    this.completeTitle = null;
    this.tapText = null;
    this.blankPatch = null;
    this.levelSprite = null;
    this.frameCount = -1;
  }
  
  /**
   * Scrolls the platforms one step per frame toward the next drop. It returns false on the frame
   * the second platform reaches x 360, after the platforms have moved down one slot and the hero
   * has been reset for a new turn.
   */
  public final boolean updateScroll()
  {
    if (this.frameCount == -1)
    {
      // Setup splits the gap between platforms into 16 steps, so a vertical gap of 100 gives
      // ySpeed 6 and subStep 4; nothing moves on this frame.
      this.tick = 0;
      hero.facing = 1;
      
      this.gravity = 22;this.xSpeed = ((Scroller.xPositions[0] - Scroller.xPositions[1]) / 16);
      this.ySpeed = ((track.tableY[1] - track.tableY[0]) / 16);
      
      System.out.println("iXSpeed:" + this.xSpeed + " iYSpeed:" + this.ySpeed);
      
      this.subStep = ((byte)((track.tableY[1] - track.tableY[0]) % 16));
      this.frameCount += 1;
      return true;
    }
    // tick gains subStep on each moving frame, and each time it reaches 16 everything shifts one
    // more pixel up. With subStep 4 this adds a pixel every fourth frame, making up the 4 px lost
    // by the division over 16 frames.
    if (this.tick >= 16)
    {
      for (int i = 0; i < Scroller.yPositions.length; i++) {
        Scroller.yPositions[i] -= 1;
      }
      hero.y -= 1;
      camY -= 1;
      if (track.mode == 3) {
        for (int i = 0; i < Scroller.hintY.length; i++) {
          Scroller.hintY[i] -= 1;
        }
      }
      this.tick = ((byte)(this.tick % 16));
    }
    if (track.mode == 3) {
      track.hintVisible = false;
    }
    // All three platforms move by the same step, and in track mode 3 both hint positions do too,
    // so their spacing is kept.
    Scroller.xPositions[0] += this.xSpeed;
    Scroller.yPositions[0] -= this.ySpeed;
    Scroller.xPositions[1] += this.xSpeed;
    Scroller.yPositions[1] -= this.ySpeed;
    Scroller.xPositions[2] += this.xSpeed;
    Scroller.yPositions[2] -= this.ySpeed;
    if (track.mode == 3)
    {
      Scroller.hintX[0] += this.xSpeed;
      Scroller.hintY[0] -= this.ySpeed;
      Scroller.hintX[1] += this.xSpeed;
      Scroller.hintY[1] -= this.ySpeed;
    }
    boolean moving;
    // Scrolling stops once xPositions[1] reaches 360, and it is pulled back to exactly 360: 365
    // gives an overshoot of -5.
    if (Scroller.xPositions[1] >= 360)
    {
      // clamp the overshoot back to the screen edge
      int overshoot = 360 - Scroller.xPositions[1];
      Scroller.xPositions[0] += overshoot;Scroller.xPositions[1] += overshoot;Scroller.xPositions[2] += overshoot;
      if (track.mode == 3)
      {
        Scroller.hintX[0] += overshoot;Scroller.hintX[1] += overshoot;
      }
      if (track.mode == 3) {
        track.hintVisible = true;
      }
      moving = false;
    }
    else
    {
      moving = true;
    }
    // When finished, platforms 1 and 2 become 0 and 1 and a new third position is picked; mode 3
    // carries its hints along, and modes 1 and 4 restart their reveal at phase 0.
    if (!moving)
    {
      this.paused = false;
      this.dead = false;
      this.won = false;
      this.frameCount = -1;
      Scroller.showThird = false;
      if (track != null)
      {
        Scroller.xPositions[0] = Scroller.xPositions[1];
        Scroller.xPositions[1] = Scroller.xPositions[2];
        Scroller.yPositions[0] = Scroller.yPositions[1];
        Scroller.yPositions[1] = Scroller.yPositions[2];
        track.pickPosition(2);
        if ((track.mode != 1) && (track.mode != 4))
        {
          if (track.mode == 3)
          {
            Scroller.hintX[0] = Scroller.hintX[1];
            Scroller.hintY[0] = Scroller.hintY[1];
            track.computeHint(1);
            track.hudSheet.resetAnimation(17);
            track.hudSheet.resetAnimation(18);
          }
        }
        else
        {
          track.revealed = false;
          track.phase = 0;
        }
      }
      // The hero is reset for the next drop. When the random check passes, hero.mode 0 gets action
      // 4, mode 1 gets action 1, mode 2 gets 4 or 1 at random, and other modes get none.
      if (hero != null)
      {
        hero.jumping = false;
        hero.falling = false;
        hero.dead = false;
        hero.action = 0;
        // occasionally place a ball on the next platform
        if (GameUtil.randomInt(25) <= 3)
        {
          if (hero.mode == 0) {
            hero.action = 4;
          } else if (hero.mode != 1)
          {
            if (hero.mode == 2)
            {
              if (GameUtil.randomInt(2) == 0) {
                hero.action = 4;
              } else {
                hero.action = 1;
              }
            }
          }
          else {
            hero.action = 1;
          }
        }
        hero.loadFrames();
      }
      return false;
    }
    // On moving frames the hero and camera travel with the platforms, and hero.tryMove gets half a
    // spacing left of xPositions[1].
    this.tick = ((byte)(this.tick + this.subStep));
    elapsed += (this.gravity >> 1);
    travelled += this.gravity;
    
    hero.x += this.xSpeed;
    hero.y -= this.ySpeed;
    hero.tryMove((byte)0, Scroller.xPositions[1] - (Scroller.spacing >> 1));
    camX += this.xSpeed;
    camY -= this.ySpeed;
    return true;
  }
  
  /**
   * Shows the stage intro with stage name 68 + stageNo until any tap on the 360 by 640 screen,
   * which releases its resources and switches to mode 0. It always returns true.
   */
  public final boolean updateStageScreen()
  {
    if (this.frameCount == -1)
    {
      hero.facing = 0;
      GameUtil.loadText(GameCanvas.languageFile);
      this.stageTip = GameUtil.getString(49);
      this.stageName = GameUtil.getString(68 + stageNo);
      this.tapText = GameUtil.getString(11);
      GameUtil.clearText();
      this.blankPatch = Actor.loadImage("/blackpatch.png");
      this.levelSprite = new SpriteSheet("/level_sprite.png", "/level.bin");
      this.levelSprite.load();
      this.levelBox = this.levelSprite.getRect(2);
      this.frameCount += 1;
    }
    if (GameUtil.pointInRect(GameCanvas.pointerX, GameCanvas.pointerY, 0, 0, 360, 640))
    {
      this.stageTip = (this.stageName = this.tapText = null);
      this.blankPatch = null;
      this.levelSprite = null;
      this.levelBox = null;
      this.frameCount = -1;
      this.mode = 0;
    }
    return true;
  }
}
