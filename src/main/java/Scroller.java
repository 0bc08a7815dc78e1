/*
 * Places and draws three stacked layers of towerSheet frames whose horizontal offsets come from
 * random decimal digits of a number. init chooses a mode from flags, splits the number into
 * digits, picks a frame column from the row and computes the positions; draw then layers frames
 * according to the mode. Positions, spacing, shownCount, showThird and hint arrays are static, so
 * every instance shares them and the last init wins.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final  class Scroller
{
  /**
   * Digit strings, lowest first, that pickPosition picks from at random.
   */
  private Vector digits = new Vector();
  static int shownCount;
   static int[] xPositions,yPositions,hintX ,hintY;
  private int[] lastX;
  private int digit ;
  int[] tableY,spikeBox,platformBox;
  SpriteSheet towerSheet,hudSheet; 
  int hintWidth,hintHeight;
  
  int column ;
  static int spacing;
  
  
  static boolean showThird;
  byte mode;
  int delay;
  byte phase;
 
  
  
  boolean revealed,hintVisible;
  // TO THE INSTANCE OF SCROLLER CLASS
 

  
  public Scroller(SpriteSheet d,SpriteSheet e)
  { 
	// These arrays are static, so each new instance replaces the ones all instances draw from.
	xPositions =new int[3];
	yPositions = new int[3];
	lastX=new int[3];
	spikeBox=new int[4];
	tableY=Constants.rowY;
    towerSheet=d;
    hudSheet=e;
  }  
  
  public final void init(int iRow, int iNumber, int r, int b, int c)
  {
	if (b==1 && r==1)
		mode=4;
	else if (r==1)
		mode=2;
	else if (b==1)
		mode=1;
	else if (c==1)
		mode=3;
	else
		mode=0;
	// Splits the number into decimal digits, lowest first; 407 becomes "7","0","4", and zero
	// becomes "0".
	do
	{	
		int d=iNumber%10;
		iNumber/=10;
		digits.addElement(d+"");
	} while( iNumber!=0);
    shownCount=0;
    // Rows 0 to 3 use column 15, rows 4 to 7 use 14, so row 9 uses 13.
    column =15-(iRow/4); 
    spacing =  towerSheet.getWidth(column);
    computeAll();
    showThird =false;
    if (mode==1 || mode==4)
    {
      delay = 4;
      phase = 0;
    }
    else if (mode==3)
    {
      hintVisible =true;
      hintX = new int[2];
      hintY= new int[2];   
      hintWidth = hudSheet.getWidth(71);
      hintHeight  = hudSheet.getHeight(71);
      // Needs spacing and the positions from computeAll, so it comes after them; hint i sits
      // beside position i+1.
      for (int i=0; i<hintX.length; i++) computeHint(i);
    }
  }
  
  // COMPUTAION METHODS
  public final void computeHint(int index)
  {
    if (shownCount>=9) return;
    // Left or right of the position: x 300, spacing 40 and hint width 20 give 280 or 300.
    int r = GameUtil.randomInt(2);
    if (r == 0) 
      hintX[index] = xPositions[index+1]-(spacing>>1);
    else
      hintX[index] = xPositions[index+1]+(spacing>>1)-(hintWidth);
    hintY[index] = yPositions[index+1];
  }
  private void computeAll()
  {  
    for (int i=0; i<xPositions.length; i++) 
      pickPosition(i);
  }  
  
  public final void pickPosition(int i)
  {    
	int k= GameUtil.randomInt(digits.size());
	digit=Integer.parseInt(digits.elementAt(k).toString());
    if( i == 1)
    {
    	// Each later position is shifted left of the previous one by the spacing for the picked
    	// digit.
    	xPositions[i]=xPositions[i-1]-Constants.digitSpacing[digit];
        lastX[i]=xPositions[i];
    }
    else if( i == 2)
    {
    	xPositions[i]=xPositions[i-1]-Constants.digitSpacing[digit];
        lastX[i]=xPositions[i];
    }
    else
    {
    	// Position 0 anchors at x 360, the screen width.
    	xPositions[i]=lastX[i]=360;
    }
      

    yPositions[i] = tableY[i];
  }
  
 
  // painting methods
  public final void draw(Graphics g)
  {    
    g.setColor(0x000000);
      for (int i=0; i<xPositions.length; i++)
      {
        // Index 2 is drawn only once showThird is set.
        if (i!=2 || showThird)
        towerSheet.draw(g, column , xPositions[i], yPositions[i]);
      }
      for (int i=0; i<xPositions.length; i++)
      {
        if (i!=2 || showThird)
        towerSheet.draw(g, column +1+10, xPositions[i], yPositions[i]);
      }
    
    switch (mode)
    {
      case 2:
      case 4:
        g.setColor(0x000000);
       
        for (int i=0; i<xPositions.length; i++)
        {
          if (i!=2 || showThird)
          towerSheet.draw(g, column +1+20, xPositions[i], yPositions[i]);
        }
        break;
      case 3:
        if (hintVisible)
        {
          hudSheet.drawSprite(g, 17, hintX[0], hintY[0]);
        }
        if (showThird) hudSheet.drawSprite(g, 18, hintX[1], hintY[1]);
        break;
      
    }
    
    if (mode==2 || mode==4)
    {
      for (int i=0; i<xPositions.length; i++)
      {
        if (i!=2 || showThird)
        towerSheet.draw(g, column +1+10, xPositions[i], yPositions[i]);      
      }
    }       
    
    
    
     

    // draw number's top layer
    if ((mode == 2 || mode == 4) && shownCount == 0)
    {
      // The top layer sits 120 pixels above position 0 and appears only while shownCount is 0.
      towerSheet.draw(g,0	, xPositions[0], yPositions[0]-120);     
      
    }
    
  }  
  public static void drawTiled(Graphics g, javax.microedition.lcdui.Image img, int x1, int y1, int x2, int y2)
  {
    int x = x1;
    while (x>0)  x-= img.getWidth();
    while (x<360)
    {
      g.drawImage(img, x, y1, Graphics.TOP | Graphics.LEFT);
      x+= img.getWidth();
    }
  }
}
