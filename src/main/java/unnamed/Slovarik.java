/*
 * Entry point of the dictionary application. The constructor records the single instance and its
 * Display, and startApp shows the splash screen once. The splash then calls run() back through
 * Display.callSerially, which reads application properties into the shared static settings,
 * creates the word list and the decoder, and starts the list's worker thread. The other classes
 * read these statics directly. WordListCanvas and TranslationCanvas read smallFont and maxWords in
 * their static initialisers, so neither class may be touched before run() has filled them.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Slovarik extends MIDlet implements Runnable
{
  protected static int maxWords;
  protected static int timeoutTicks;
  
  protected static int listBgEven;
  protected static int listFgEven;
  protected static int listBgOdd;
  protected static int listFgOdd;  
  protected static int headerFg;
  
  protected static int transBg;
  protected static int wordFg;
  protected static int transFg;
  
  protected static boolean smallFont;
  protected static boolean siemensDevice;
  
  protected static Display display;
  protected static Slovarik instance;
  
  /**
   * startApp can be called again after a pause, so this flag keeps the splash and setup to the
   * first call.
   */
  private static boolean firstStart = true;
  
  protected static WordListCanvas wordList;
  protected static DictionaryDecoder dictionary;
  
  public Slovarik() 
  {
    System.gc();    
    instance = this;
    display = Display.getDisplay(this);
  }

  public void startApp()
  {
    if (firstStart) new SplashCanvas(display, this, true);
    firstStart = false;
  }

  /** Reads the settings and opens the word list */
  public void run()
  {
    maxWords = readIntProperty("MaxWords", 10, 100);
    // The worker loop sleeps 250 ms per tick, so each Timeout unit is 1.25 s; the default 300
    // gives 1500 ticks (375 s), and 0 turns the timeout off.
    timeoutTicks = 5 * readIntProperty("Timeout", 10, 300);
    listBgEven = readIntProperty("ListBG0", 16, 0xFFFFFF);
    listFgEven = readIntProperty("ListFG0", 16, 0x402000);
    listBgOdd  = readIntProperty("ListBG1", 16, 0x40);
    listFgOdd  = readIntProperty("ListFG1", 16, 0xFFFF40);
    headerFg   = readIntProperty("HeaderFG", 16, 0x4000);
    transBg    = readIntProperty("TransBG", 16, 0xFFFFC0);
    wordFg     = readIntProperty("WordFG", 16, 0x402000);
    transFg    = readIntProperty("TransFG", 16, 0x80);
    // Any nonzero decimal BigFont selects medium fonts; a missing or unparsable value keeps small
    // ones.
    smallFont  = (readIntProperty("BigFont", 10, 0) == 0);
    siemensDevice = (System.getProperty("com.siemens.MCC") != null);
    
    wordList   = new WordListCanvas();
    // Asked for before the decoder, so that an alert about the dictionary comes after it.
    display.setCurrent(wordList);
    dictionary = new DictionaryDecoder(wordList);
    
    wordList.startWorker();
  }
  
  public void pauseApp() {}
  
  public void destroyApp(boolean unconditional) {}
  
  protected static void exitApp()
  {
    // A splash with no callback runs its own run(), which calls notifyDestroyed once the event
    // queue reaches it.
    new SplashCanvas(display, null, false);
    dictionary.shutdown();
  }
  
  /**
   * Returns defaultValue when the property is absent or fails to parse in the given base, for
   * example ListBG0=FF0000 gives 0xFF0000.
   */
  private int readIntProperty(String name, int base, int defaultValue)
  {
    int result = defaultValue;
    try 
    {
      String value = getAppProperty(name);
      if (value != null) result = Integer.parseInt(value, base);
    } 
    catch (Exception e) {}
    return result;    
  }
  
}
