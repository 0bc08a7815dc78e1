/*
 * MIDlet tying one static GameCanvas to the lifecycle: started in the constructor, shown by
 * startApp, hidden on pause, stopped on destroy.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class SYN_SSSI extends MIDlet {

    public static SYN_SSSI instance;
    static Display display;
    static GameCanvas canvas = new GameCanvas();
    
    public SYN_SSSI() {
      canvas.start();
      instance = this;
    }
    
    public void pauseApp() {  canvas.hideNotify();  }
    
    public void destroyApp(boolean unconditional) {
      canvas.stop();  canvas = null ;
      notifyDestroyed();
    } 
   
    public void startApp() {
      display = Display.getDisplay(this);
      display.setCurrent(canvas);
    }

}
