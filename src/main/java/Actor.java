import javax.microedition.lcdui.Image;

public class Actor
{
  // reference to the spritesheet object storing the graphic data
  SpriteSheet renderer,sprites;
  // coordinates of the low and high "volumes" for collision detection
  int[] xCoords,yCoords;  
  // directional values storage fields
  byte facing, speed;                                      
  
  boolean visible;  
  public int x, y, width, height, offsetX, offsetY, hitCount;
  private int[] points;
  
  byte animFrame, animDelay, animCount, animLimit;    
  byte hitCounter, mode, action, stepCount;                              
  public byte level ;
  boolean hitPending, dead, paused, flipped, turnPending, stuck, locked, jumping, falling;
  int speedX, speedY, limitX, limitY, lifeTicks;
  byte direction;  


  // TO THE INSTANCE OF ACTOR CLASS
  public Actor(SpriteSheet r,SpriteSheet s)
  {
    // Reused by getPoints, which replaces it with the sprite sheet's array and shifts that in
    // place.
    points =new int[4];
    renderer = r;
    sprites = s;
    speed = 4;
    width =31;
    height =70;
    xCoords = new int[2];
    yCoords = new int[2];                                                        
    // by default, no collision points
    limitX = -50;
    limitY = -50;
  }
  
  public final void init(int px, int py , int r, int l, int dir)
  {
	 
	// r and l both 1 give mode 2, so that case is tested first.
	if(r==1 && l==1)
		mode=2;
	else if(r==1)
		mode=0;
	else if (l==1)
		mode=1;
	else
		mode=3;
    this.direction=(byte)dir;
    setPosition(px, py );
    this.action = 0;  
    // randomInt(25) gives 0..24, so a special action is picked about 4 times in 25.
    int n = GameUtil.randomInt(25);
    if (n <= 3 )
    {
      if(mode==0)
    	  this.action=4;
      else if(mode==1)
    	  this.action=1;
      else if(mode==2)
      {
    	  int k =GameUtil.randomInt(2);
    	  if(k==0)
    		  this.action=4;
    	  else
    		  this.action=1;
      }    	  
    }   
    // reset animation
    loadFrames();
  }
  
  public final int[] getPoints(int i)
  {
	  points=renderer.getFramePoints(i);
	  // The sprite sheet returns a new array on each call, so the offset is added once.
	  points[0]+=x;
	  points[1]+=y;
	  return points;
  }
  
  public final void setPosition(int px, int py )
  {
    x = px;
    // py is the foot line; y is stored as the top edge, height above it.
    y = py -height;
  }    
   
  // HANDLE THE ANIMATION  
  public final void loadFrames()
  {

    
    renderer.resetAnimation(6);
    renderer.resetAnimation(1);
    renderer.resetAnimation(2);
    renderer.resetAnimation(0);
    
    renderer.resetAnimation(5);
    renderer.resetAnimation(3);
    renderer.resetAnimation(4);
    
    renderer.resetAnimation(7);
    renderer.resetAnimation(9);	
    
    renderer.resetAnimation(11);
   
    renderer.resetAnimation(10);
    renderer.resetAnimation(12);
    
  }
  
 
  public final void setFacing(byte dir)
  {
    facing =dir;
  }
  

  /**
   * Moves left only; dir is ignored. Returns false and clamps the left edge to target once another
   * step would pass it.
   */
  public final boolean tryMove(byte dir, int target)
  {    
    int delta,sx;
   
    delta = speed;
   
      // sx is the actor's left edge, taking x as the horizontal centre.
      sx = x-(width>>1);
      
      if (sx < (target + delta))
      {
        x = (target) + (width>>1);
        return false;
      }
      else  x -= delta;
  
    return true;
  }
  
  
  public final boolean checkHit()
  {    
    if (hitPending)
    { 
      // One-shot flags: the first check after a hit or turn returns false and clears it.
      hitPending = false;
      return false;
    }
    return true;  
  } 
  
  public final boolean checkTurn()
  {    
    if (turnPending)
    { 
      turnPending = false;
      return false;
    }
    return true;
  } 
  
  public Actor()
  {
  }
  
  // external Image loading method... an alternative to the internal createImage
  public static Image loadImage(String path)
  {
    Image img = null;
    try
    {
      // through the MIDlet's resources, which also serve it while the MIDlet is being built
      img = Image.createImage("".getClass().getResourceAsStream(path));
    }
    catch (Exception ex)
    {
      System.out.println("Exception while creating Image..Err msg."+ex+"in"+path);
    }
    return img; 
  }
}
