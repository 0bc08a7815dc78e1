/*
 * Static helpers for a 360x640 game screen: reading bundled resources into strings, random
 * numbers, rectangle tests, and drawing backgrounds, dialogs, a progress bar and captions.
 * loadText fills the shared text field, getString cuts "<>"-separated entries out of it and
 * clearText drops it, so loadText must run before getString. loadStrings reads its own resource
 * and slices ten "$"-separated entries for one language. The drawing helpers change the Graphics
 * colour and clip; tileImage restores the earlier clip, while drawDialog resets it to the full
 * screen.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final  class GameUtil
{
  // various utility methods for ease of work
  
  private static  Random random = new Random();
  
  /**
   * Shared by loadText (writes), getString (reads) and clearText (sets null).
   */
  private static String text;
  
    public static String readPassword(String sFileName)
    {
        String sPass = "";
        try 
        {
          DataInputStream ds = new DataInputStream("".getClass().getResourceAsStream(sFileName));
          // The first four bytes give the character count; the body then holds four bytes per
          // character.
          int iLen = ByteDecoder.bytesToInt(ds.readByte(),ds.readByte(),ds.readByte(),ds.readByte());
           byte[] password = new byte[iLen << 2];
          ds.read(password);
          char[] pw = new char[password.length>>2];
          for (int i=0; i<pw.length; i++) 
          {
            // Character i is built from bytes 4i to 4i+3, so i=2 uses bytes 8 to 11.
            pw[i] = (char)ByteDecoder.bytesToInt(password[i<<2],password[1+(i<<2)],
                                               password[2+(i<<2)],password[3+(i<<2)]);
            sPass = sPass.concat("" + pw[i]);
          }
        }
        catch(Exception e)
        {
        	// On failure the characters built so far are returned, possibly none.
        	System.out.println("Exception while readPass:"+e);
        }
        return sPass;        
    }
  
  // external Image loading method... an alternative to the internal createImage
  public static Image loadImage(String path)
  {
    Image img = null;
    try
    {
      // Failure is caught, so callers get null instead of an exception.
      img = Image.createImage(path);
    }
    catch (Exception ex)
    {
      System.out.println("Exception while creating Image..."+path); 
    }
    return img; 
  }
    
  // the usual clearScreen
  public static void clearScreen(Graphics g)
  {
    // White over the whole 360x640 screen.
    g.setColor(0xffffff);
    g.fillRect(0,0,360 , 640);      
  }
    
  // return a random integer 
  public static int randomInt(int number)
  {
    // the remainder lies in -(number-1)..number-1, so its abs is in 0..number-1; number 0 throws.
    int n = Math.abs( random.nextInt() % (number ));
    return n;
  }    
   
  // =============================================================================================
  
  // rectangle collisions method
  public static boolean rectsIntersect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
  {
    // The tests are strict, so touching edges count as overlap: x1 0, w1 10 against x2 10 gives 10
    // < 10 false, and the box is not rejected.
    if (x1 + w1 < x2)
      return false;
    if (y1 + h1 < y2)
      return false;
    if (x1 > x2 + w2)
      return false;
    if (y1 > y2 + h2)
      return false;
    return true;
  }
  
  public static boolean pointInRect(int x, int y, int x1, int y1, int w, int h)
  {
    // Half-open range: x1 0 and w 10 accept x from 0 to 9.
    if (x >= x1 && x < x1 + w &&
            y >= y1 && y < y1 + h)
    {
      return true;
    }
    return false;
  }
  
  // =============================================================================================
  public static void loadText(String sFileName)
  {
      // Each byte read becomes one char with a value from 0 to 255.
      InputStream is = new DataInputStream("".getClass().getResourceAsStream(sFileName));
      StringBuffer buf = null;
      int ch;
      try 
      {
        buf = new StringBuffer();
        while((ch = is.read())  != -1)
        {
          buf.append((char) ch);
        }
        is.close();
      } 
      catch (Exception e) {    
          System.out.println("Exception while reading String."+e);
      }
      text = new String(buf);     
  }   
  
  public static void clearText()
  {
    text =null;
  }
  
  public static void drawDialog(Graphics g,TextRenderer t,String s,SpriteSheet spr,int width,int x,int y,int box_x,int box_y,int box_width,int box_height,int index)
  {
    // Box first, then sprite 37, then text clipped 4 pixels below the box top and wrapped 30
    // pixels narrower than the box.
    g.setColor(255,255,255);
    g.fillRect(box_x,box_y,box_width,box_height);
    spr.draw(g,37,0,0);
    g.setClip(box_x, box_y+4,box_width,box_height-4);
    t.drawWrapped(g,s,x,y,Graphics.TOP|Graphics.HCENTER,box_width-30);
    // Resets to the full screen rather than to the caller's clip.
    g.setClip(0,0,360,640);
  }
      
  public static String getString(int nStringID)
  {
   try
   {
    int j = 0,i = 0;
    // For text "a<>b<>c", id 1 skips one marker so i is 3, and k is 4, giving "b".
    while(j!=nStringID){    i = text.indexOf("<>", i);    i+=2;    j++;}
    int k = text.indexOf("<>", i);
    // The last entry has no closing marker and runs to the end of the text.
    if(k==-1)
      k = text.length();
    return text.substring(i,k);
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
      return "Error in getString";
    }
  }
  public static void drawProgressBar  (Graphics g,int c, int ct, int progress)
  {
	   // The black 102x12 frame surrounds the orange bar, which starts one pixel inside it.
	   g.drawImage(GameCanvas.loadingImage, 180, 0, Graphics.TOP | Graphics.HCENTER);
	   g.setColor( 0,0,0);	   
	   g.fillRect(129, 354, 102, 12);
	   g.setColor( 240,144,5);
	   // progress 10 fills 100 pixels, the full inner width of the 102-pixel frame.
	   g.fillRect(130, 355, (progress*10), 10);
    
  }
  
public static void tileImage(Graphics g, Image img, int sx, int sy, int cellsWidth, int cellsHeight)
  {
    // Saved so the caller's clip is back in place after tiling.
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();
    
    g.setClip(sx, sy, cellsWidth, cellsHeight);
    int width = img.getWidth();
    int height = img.getHeight();    
    
    
    // The loops go one tile past the area so edge tiles are partly drawn and trimmed by the clip:
    // width 100 and tile 40 give x offsets 0, 40, 80 and 120.
    for (int x=sx; x<=sx+cellsWidth+width; x+=width)
    {
      for (int y=sy; y<=sy+cellsHeight+height; y+=height)
      {
        g.drawImage(img,x,y,Graphics.TOP | Graphics.LEFT);
      }
    }
    
    g.setClip(clipX,clipY,clipWidth,clipHeight);
  }  

      
  public static String[] loadStrings(String sFileName, int langs)
  {
      InputStream is = new DataInputStream("".getClass().getResourceAsStream(sFileName));
      StringBuffer buf = null;
      int ch;
      try 
      {
        buf = new StringBuffer();
        while((ch = is.read())!=-1) 
        {
          buf.append((char) ch);
        }
        is.close();
      } 
      catch (Exception e) 
      {
       System.out.println("Exception while reading String."+e);
      }
      String s = new String(buf);         
      
      // extract the strings one by one
      int startFrom = 0;
      // Skips ten "$"-separated entries per language, marker by marker; langs 1 starts at the
      // eleventh marker.
      for (int i=langs*10; i!=0; i--)
      {
        startFrom  = s.indexOf("$",startFrom+1);
      }
      String[] txt = new String[10];
      for (int i=0; i<10;i++)
      {
        int next = s.indexOf("$",1+startFrom);
        if (next ==-1) next = s.length();        
        // Each entry starts one character after a '$', so with langs 0 the text must begin with
        // '$'; a missing closing '$' makes the entry run to the end.
        txt[i] = s.substring(startFrom+1,next);
        startFrom = next;
      }
      return txt;
  }    
  
  public static void drawCenteredText(Graphics g,TextRenderer t,String str,int ipadding)
  {
    
    // Four pixels of padding on each side, centred on x 180: text width 100 gives a 108-pixel box
    // at x 126.
    int s = t.getTextWidth(str)  + 8;
    int x = 180 - (s>>1);
    int y = 610;
    int h = t.getLineHeight() + 4;
    
    g.setColor(255,255,255);
    g.fillRect(x,y,s, h);
    t.drawText(g,str,x+4,y+2,Graphics.TOP|Graphics.LEFT);
  }
}
