/*
 * The main search screen. It shows a header with the status text and one dot per typed digit, the
 * matching words with a highlighted row, and a scrollbar when the list overflows. setKeyMode
 * clears the list, and addItem appends words with their packed translation offsets and sizes. The
 * key handlers edit DictionaryDecoder.digitCount and then call signalUpdate. Selecting a row
 * passes it to the shared TranslationCanvas. A worker thread creates that canvas and the search
 * icon. Every 250 ms it counts idle ticks toward the exit timeout and repaints this screen while
 * it is shown.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class WordListCanvas extends Canvas implements CommandListener, Runnable
{
  
  /**
   * Read at class load, so this class must first be used after Slovarik.run has read the settings.
   */
  private static int maxItems = Slovarik.maxWords;
  
  private static boolean siemens = Slovarik.siemensDevice;
  
  protected static boolean keepRunning = true;
  
  protected static boolean showLogo = false;
  
  /**
   * The worker repaints on each tick only while this is false. requestRedraw sets it, and addItem
   * clears it when the new word is within reach of the visible rows.
   */
  protected static boolean redrawNeeded = false;
  
  protected static TranslationCanvas translationView;
  
  private static Thread workerThread;
  
  protected static Image searchIcon;  
  
  protected static String status = "";
  
  private static Font headerFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
  
  private static Font hintFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, 
    Slovarik.smallFont ? Font.SIZE_SMALL : Font.SIZE_MEDIUM);
  
  private static Font listFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, 
    Slovarik.smallFont ? Font.SIZE_SMALL : Font.SIZE_MEDIUM);
  
  /**
   * Mode 9 remaps keys 0 and 1 to 9 and 2 before the digit check.
   */
  private int inputMode;
  
  /**
   * Reset by any key here or in TranslationCanvas, and counted up by the worker against
   * Slovarik.timeoutTicks.
   */
  protected int idleTicks;
  
  private static int wordsCount;
  
  /**
   * List index of the top visible row; firstVisibleWord + selectedRow is the selected word.
   */
  private static int firstVisibleWord;
  
  private static int selectedRow;
  
  private static int canvasWidth;
  
  private static int canvasHeight;
  
  private static int lineHeight;
  
  private static int headerHeight;
  
  private static int linesAvailable;
  
  private static String[] word;
  
  private static int[]    translationOffset;
  
  private static short[]  translationSize;  
  
  private static Command cmdTranslation;
  
  static
  {
    word = new String[maxItems];
    translationOffset = new int[maxItems];
    translationSize   = new short[maxItems];    
  }
  
  public WordListCanvas()
  {
    canvasWidth = getWidth();
    canvasHeight = getHeight();
    lineHeight = listFont.getHeight() + 1;
    headerHeight = headerFont.getHeight() + 3;
    // For example, height 160, header 19 and lineHeight 14 give (160-19+2)/14 = 10 rows.
    linesAvailable = (canvasHeight - headerHeight + 2) / lineHeight;
    if (!siemens)
    {
      cmdTranslation = new Command("Open", Command.OK, 0);
      addCommand(new Command("Help", Command.SCREEN, 1));
      addCommand(new Command("Exit", Command.EXIT, 2));
      setCommandListener(this);
    }
  }
  
  protected void setKeyMode(int mode)
  {
    inputMode = mode;
    selectedRow = firstVisibleWord = 0;
    wordsCount = 0;
    if (siemens) return;
    removeCommand(cmdTranslation);
  }
  
  protected boolean addItem(String specifiedWord, int offset, int size)
  {
    int freeSlot;
    // When the list is full, the last slot becomes "..." and the word is rejected; selectWord
    // never opens that slot.
    if ((freeSlot = wordsCount) >= maxItems)
    {
      word[freeSlot - 1] = "...";
      return false;
    }
    word[freeSlot] = specifiedWord;
    translationOffset[freeSlot] = offset;
    translationSize[freeSlot] = (short) size;
    wordsCount++;
    if (firstVisibleWord + linesAvailable >= freeSlot) redrawNeeded = false;
    // The Open command appears with the first word and is removed again by setKeyMode.
    if ((freeSlot == 0) && !siemens) addCommand(cmdTranslation);
    return true;
  }
  
  protected void paint(Graphics g)
  {
    DictionaryDecoder dictionary = Slovarik.dictionary;
    
    g.setStrokeStyle(Graphics.SOLID);

    g.setColor(Slovarik.listBgEven);
    g.fillRect(0, 0, canvasWidth, canvasHeight);
    
    g.setColor(Slovarik.headerFg);
    g.setFont(headerFont);
    g.drawString(Slovarik.siemensDevice ? "\ue405 " + status : status,
      0, 1, Graphics.LEFT | Graphics.TOP);      
    if (dictionary != null)
    {
      // Draws a space plus one dot per digit, which works for digitCount from 0 to 10.
      g.drawString(" ..........".substring(0, DictionaryDecoder.digitCount + 1),
        canvasWidth, -1, Graphics.RIGHT | Graphics.TOP);
    }
    g.drawLine(0, headerHeight - 2, canvasWidth, headerHeight - 2);
    
    // Skips the list when only the header is being repainted (repaintHeader).
    if (g.getClipHeight() > headerHeight)
    {
      for (int i = 0; i < linesAvailable; i++)
      {
        int y0 = headerHeight + lineHeight * i;
        int n = firstVisibleWord + i;
        if (n >= wordsCount) break;
        g.setColor(Slovarik.listFgEven);
        // selectedRow is a row on screen, relative to firstVisibleWord.
        if (i == selectedRow)
        {
          g.setColor(Slovarik.listBgOdd);
          g.fillRect(0, y0, canvasWidth, lineHeight);
          g.setColor(Slovarik.listFgOdd);
        }
        g.setFont(listFont);                  
        g.drawString(word[n], 0, y0 + 1, Graphics.LEFT | Graphics.TOP);
      }
      if ((wordsCount == 0) && (DictionaryDecoder.digitCount == 0) && siemens)
      {
        g.setFont(hintFont);
        g.setColor(0x80);
        int x = canvasWidth - 4;
        int y = canvasHeight - 2;
        g.drawString("Help", x, y + 1, Graphics.RIGHT | Graphics.BOTTOM);
        g.drawLine(x - hintFont.stringWidth("Help"), y, x, y);         
      }
      if (wordsCount > linesAvailable)
      {
        int height = canvasHeight - headerHeight;
        int barHeight = 5;
        g.setColor(Slovarik.listBgEven);
        g.fillRect(canvasWidth - 3, headerHeight, 3, height);  
        g.setColor(0x787878);
        g.setStrokeStyle(Graphics.DOTTED);
        g.drawRect(canvasWidth - 2, headerHeight, 1, height);
        
        // The thumb's position is proportional to the selected index. Height 140, 20 words and
        // index 9 give 134*9/19 = 63 px below the header.
        int barY = headerHeight + (height - barHeight - 1) * 
          (firstVisibleWord + selectedRow) / (wordsCount - 1);
        
        g.setColor(Slovarik.headerFg);
        g.setStrokeStyle(Graphics.SOLID);                 
        g.drawRect(canvasWidth - 2, barY, 1, barHeight);
      }      
    } 
    if (showLogo && (searchIcon != null))
    {
      g.drawImage(searchIcon, canvasWidth - 2, canvasHeight, 
        Graphics.RIGHT | Graphics.BOTTOM);  
    }
  }
  
  protected void repaintHeader()
  {
    repaint(0, 0, canvasWidth, headerHeight);
  }
  
  protected void repaintLogo()
  {
    // Repaints only the bottom-right icon area and flushes it at once.
    repaint(canvasWidth - 15, canvasHeight - 12, 12, 12);
    serviceRepaints();
  }
  
  protected void requestRedraw()
  {
    redrawNeeded = true;
    repaint();
  }
  
  protected void keyRepeated(int key)
  {
    idleTicks = 0;
    
    DictionaryDecoder dictionary = Slovarik.dictionary;
    if (dictionary == null) return;
    
    // On siemens devices, holding key -1 acts like holding LEFT, which clears all digits.
    if (siemens && (key == -1)) key = getKeyCode(Canvas.LEFT);
    
    switch(getGameAction(key))
    {
      case Canvas.UP:
      {
        // Page up keeps the highlighted row and stops at the top of the list.
        firstVisibleWord -= linesAvailable;
        if (firstVisibleWord < 0) 
        {
          firstVisibleWord = selectedRow = 0;
        }
        requestRedraw();
        break;
      }
      case Canvas.DOWN:
      {
        firstVisibleWord += linesAvailable;
        // Page down is clamped, so the selection lands on the last word at most.
        if (firstVisibleWord + selectedRow >= wordsCount)
        {
          firstVisibleWord = wordsCount - selectedRow - 1;
          if (firstVisibleWord < 0) firstVisibleWord = 0;
        }
        requestRedraw();
        break;
      }
      case Canvas.LEFT:
      {
        DictionaryDecoder.digitCount = 0;
        dictionary.signalUpdate();          
        break;
      }
      default:
    }
  }
  
  protected void keyPressed(int keyCode)
  {
    idleTicks = 0;
    
    DictionaryDecoder dictionary = Slovarik.dictionary;
    if (dictionary == null) return;
    
    // Positive codes are taken as character keys: only digits go to the decoder, and all other
    // positive codes are ignored. Only non-positive codes reach the game-action mapping.
    if (keyCode > 0)
    {
      if (inputMode == 9) 
      {
        if (keyCode == KEY_NUM0) keyCode = KEY_NUM9;
        if (keyCode == KEY_NUM1) keyCode = KEY_NUM2;
      }
      if ((keyCode >= Canvas.KEY_NUM2) && (keyCode <= Canvas.KEY_NUM9))
      {
        dictionary.addDigit(keyCode);
      }
      return;
    }
    
    switch(getGameAction(keyCode))
    {
      case UP:
      {
        if (firstVisibleWord + selectedRow <= 0) break;
        // The highlight moves up to row 1, then the list scrolls, keeping one row above visible
        // until the list top is reached.
        if ((selectedRow > 1) || (firstVisibleWord == 0))
        {
          selectedRow--;
        }
        else firstVisibleWord--;
        requestRedraw();
        break;
      }
      case DOWN:
      {
        if (firstVisibleWord + selectedRow + 1 >= wordsCount) break;
        // The highlight stops at row linesAvailable-2, then the list scrolls, keeping one row
        // below visible.
        if (selectedRow < (linesAvailable - 2))
        {
          selectedRow++;
        } 
        else firstVisibleWord++;
        requestRedraw();
        break;
      }
      case RIGHT:
      {
        selectWord();
        break;
      }
      case LEFT:
      {
        if (DictionaryDecoder.digitCount > 0) DictionaryDecoder.digitCount--;
        dictionary.signalUpdate();
        break;
      }
      default:
      {
        if (!siemens) return;

        // Siemens key codes
        switch(keyCode)
        {        
          case -11:
          case -4:
          {
            // With an empty list these keys open help instead.
            if (wordsCount == 0) 
            {
              showHelp();
              break;
            }
            selectWord();
            break;
          }
          case -1:
          {
            if (DictionaryDecoder.digitCount > 0) DictionaryDecoder.digitCount--;
            dictionary.signalUpdate();
            break;
          }
          case -12:
          {
            // Exits only when no digits are typed; otherwise the digits are cleared.
            if (DictionaryDecoder.digitCount == 0) 
            {
              Slovarik.exitApp();
              return;
            }
            DictionaryDecoder.digitCount = 0;
            dictionary.signalUpdate();
            break;
          }
        }          
      }
    }
  } 

  public void commandAction(Command cmd, Displayable d)
  {
    switch(cmd.getCommandType())
    {
      case Command.SCREEN:
      {
        showHelp();
        break;
      }
      case Command.EXIT:
      {
        Slovarik.exitApp();
        break;
      }
      case Command.OK:
      {
        selectWord();
        break;
      }      
    }
  }
  
  protected void startWorker()
  {
    if (workerThread == null) 
    {
      workerThread = new Thread(this);
      workerThread.start();
    }
  }

  private void selectWord()
  {
    try
    {
      int selected = firstVisibleWord + selectedRow;
      // Excludes the last slot, which may hold the "..." overflow marker.
      if ((wordsCount > 0) && (selected < maxItems - 1))
      {
        // Sets the decoder's cancel flag and yields, so that other threads can run before the
        // translation is shown.
        DictionaryDecoder.cancelled = true;
        Thread.yield();
        DictionaryDecoder.digitCount = 0;
        translationView.showWord(word[selected], translationOffset[selected], 
          translationSize[selected]);
      }
    }
    catch (Throwable e) 
    { 
      DictionaryDecoder.showError(e); 
    }
  }
  
  private void showHelp()
  {
    // By showWord's unpacking, offset 0 means resource 'A', position 0, and run() clamps the size
    // to the loaded data.
    translationView.showWord("Help",0,0x3FC0);
  }
  
  public void run()
  {
    Thread.yield();

    translationView = new TranslationCanvas();
    
    try
    {
      // A missing icon leaves searchIcon null, which the list's paint checks for.
      searchIcon = Image.createImage("/search.png");
    }
    catch (Exception e) {}    
    
    while (keepRunning)
    {
      if (Slovarik.timeoutTicks != 0)
      {
        idleTicks++;
        if (idleTicks >= Slovarik.timeoutTicks) Slovarik.exitApp();
      }
      // Repaints each tick while the list is shown, which keeps the status and digit header
      // current.
      if ((Slovarik.display.getCurrent() == this) && !redrawNeeded)
      {
        requestRedraw();
      }
      try
      {
        Thread.sleep(250);
      }
      catch (Exception e) {}
    }
  }
  
}
