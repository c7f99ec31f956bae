/*
 * Shows a white screen, optionally with title and version text. The constructor makes it current,
 * paints it at once, and then queues a follow-up with Display.callSerially. That follow-up is the
 * given Runnable, or this class's own run() when none is given, which ends the MIDlet.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class SplashCanvas extends Canvas implements Runnable
{
  
  /**
   * Static, so a newer instance changes what any visible splash paints.
   */
  private static boolean showInfo;
  
  public SplashCanvas(Display display, Runnable start, boolean info)
  {
    showInfo = info;
    display.setCurrent(this);
    repaint();  
    // Forces the paint to happen now, so the screen is drawn before the queued callback starts its
    // slower work.
    serviceRepaints();
    display.callSerially(start == null ? this: start);
  }
  
  protected void paint(Graphics g)
  {
    int centerX = getWidth() >> 1;
    int height = getHeight();
    int bottom = height - 3;
    g.setColor(0xFFFFFF);
    g.fillRect(0, 0, getWidth(), bottom);
    if (!showInfo) return;    
    g.setColor(0x400000);
    g.setFont(Font.getFont(
      Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));   
    g.drawString("- Slovarik -", centerX, 7, 
      Graphics.HCENTER | Graphics.TOP);
    Font f = Font.getFont(
      Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    g.setFont(f);
    int lineHeight = f.getHeight() + 1;
    g.setColor(0x40);
    g.drawString("Version 2.01", centerX, bottom - 3 * lineHeight, 
      Graphics.HCENTER | Graphics.TOP);    
    g.drawString("(c) Author", centerX, bottom - (lineHeight <<1), 
      Graphics.HCENTER | Graphics.TOP);
    g.drawString("author@mail.example", centerX, bottom - lineHeight, 
      Graphics.HCENTER | Graphics.TOP);
  }
  
  public void run()
  {
    Slovarik.instance.notifyDestroyed();
  }  
  
}
