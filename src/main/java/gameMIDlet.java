/*
 * Runs the game's MIDlet lifecycle: it builds one GameMain canvas, shows it and starts its loop on
 * start, hides it on pause, and releases it before signalling destruction.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class gameMIDlet
  extends MIDlet
{
  private GameMain canvas;
  /**
   * Set by the constructor, so it points to the most recently created MIDlet.
   */
  public static gameMIDlet instance;
  
  public gameMIDlet()
  {
    instance = this;
    
    canvas = new GameMain(this);
  }
  
  public void startApp()
  {
    GlomoRegStarter.start(this);
    
    Display display = Display.getDisplay(this);
    display.setCurrent(canvas);
    canvas.showNotify();
    
    canvas.startLoop();
  }
  
  public void pauseApp()
  {
    try
    {
      canvas.hideNotify();
    }
    catch (Exception e) {}
  }
  
  public void destroyApp(boolean unconditional)
  {
    if (canvas != null) {
      try
      {
        canvas.release();
        // Clearing the field makes a repeated destroyApp call skip a second release.
        canvas = null;
      }
      catch (Exception e) {}
    }
    try
    {
      notifyDestroyed();
    }
    catch (Exception e) {}
  }
}
