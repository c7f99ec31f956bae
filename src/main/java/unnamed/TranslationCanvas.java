/*
 * showWord resets the paging state for a new entry. When the entry's resource is already in the
 * shared buffer, it decodes at once. Otherwise it shows the search icon and loads the resource
 * later via callSerially on run(). paint draws the heading and one screenful of wrapped text, and
 * records in lineOffsets where the next page starts. The key handlers step through those recorded
 * pages. All state is static and shared by every instance.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Shows a word heading and its translation, decoded from DictionaryDecoder.outputBuffer one
 * screen at a time.
 */
public class TranslationCanvas extends Canvas implements Runnable
{
  
  private static char[] text;
  
  private static byte[] data = null;
  
  /**
   * Start of the current entry inside the loaded resource, taken from the low 16 bits of the
   * packed offset.
   */
  private static int dataPos;
  
  private static int readOffset;
  
  private static int chunkLength;
  
  private static boolean dirtyFlag = true;
  
  private static boolean loaded = false;
  
  /**
   * lineOffsets[i] is the character offset where page i of the entry starts, and index 0 stays 0.
   */
  private static short[] lineOffsets = new short[10 * 12];  
  
  private static int currentLineIndex;
  
  private static int canvasWidth;
  
  private static int canvasHeight;
  
  private static int lineHeight;
  
  private static int linesAvailable;
  
  private static int lineLength;
  
  private static Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, 
    Slovarik.smallFont ? Font.SIZE_SMALL : Font.SIZE_MEDIUM);
  
  private static Font wordFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, 
    Slovarik.smallFont ? Font.SIZE_SMALL : Font.SIZE_MEDIUM);
  
  private static Font currFont;
  
  private static int currentResource = -1;
  
  private static int dataSize;
  
  private static int wordResource;
  
  private static int wordDataSize;
  
  private static int drawnLines;
  
  public TranslationCanvas()
  {
    data = DictionaryDecoder.outputBuffer;
    lineHeight = wordFont.getHeight();
    canvasWidth = getWidth();
    canvasHeight = getHeight();
    // The 2 spare pixels let a last line fit when it would be clipped by at most 2 px. With height
    // 158 and lineHeight 16, (158+2)/16 = 10 lines.
    linesAvailable = (canvasHeight + 2) / lineHeight; 
    // Number of characters from which a line may get wider than the screen
    int i;
    // Finds the smallest count, from 10 up to 50, of wide glyphs that reach the screen width.
    // drawWrapped measures a line only once it is at least this long.
    for (i = 10; 
      (i < 50) && (textFont.substringWidth("XWXWXWXWXWXWXWXWXWXWXWXWXWXWXWXWXWXWXWXWXWXWXWXWXW", 0, i) < canvasWidth);
      i++) {}
    lineLength = i;
    // Characters decoded per page, 1.4 per line slot. For lineLength 20 and 10 lines, 14*20/10*10
    // = 280.
    chunkLength = 14 * lineLength / 10 * linesAvailable;  
  }
  
  protected void showWord(String word, int offset, int size)
  {
    currentLineIndex = 0;
    readOffset = 0;
    lineOffsets[1] = 0;
    text = word.toCharArray();
    // The high 16 bits pick the resource letter and the low 16 bits the position, so 0x00020100
    // means resource 'C', position 256.
    wordResource = (offset >> 16) + 'A';
    dataPos = offset & 0xFFFF;
    wordDataSize = size;
    dirtyFlag = true;    
    loaded = false;
    Slovarik.display.setCurrent(this);
    // If the resource is already loaded, paint directly; otherwise paint the search icon first and
    // load on the event thread.
    if (currentResource == wordResource) run();
    else
    {
      repaint();
      serviceRepaints();
      Slovarik.display.callSerially(this);      
    }
  }
  
  public void run()
  {
    if (wordResource != currentResource)
    {
      try
      {
        if (data == null) throw new Exception("No translation container allocated");
        dataSize = DictionaryDecoder.loadResource(data, wordResource);
        currentResource = wordResource;
      }
      catch (Throwable e)
      {
        // Resetting to -1 makes the next showWord try the load again.
        currentResource = -1;
        DictionaryDecoder.showError(e);
        return;
      }
    }
    // Keeps the entry's size within the loaded data, so decoding never reads past it.
    if (wordDataSize > dataSize) wordDataSize = dataSize;
    dirtyFlag = true;
    loaded = true;
    repaint();
  }
  
  private char[] readChunk(int pos)
  {
    char[] result = new char[] {' '};
    // Past the end, it returns a single space, which draws as an empty line and returns 0.
    if (pos >= wordDataSize) return result;
    int size = wordDataSize - pos;
    if (size > chunkLength) size = chunkLength;
    return DictionaryDecoder.decodeChars(data, dataPos + pos, size);
  }
  
  /**
   * Draws lines until the screen is full or the text ends. A '$' forces a line break, and leading
   * spaces are skipped. It returns the position after the second-to-last screen line, so each page
   * starts with the last line of the page before it. It returns 0 if the text ends earlier.
   */
  private int drawWrapped(Graphics g, char[] text)
  {
    int startPointer;
    int result = 0;  
    int lastBreak;
    int allowed, lineLen;
    int textLen = text.length;
    int pos = 0;
    g.setFont(currFont);
    while ((drawnLines < linesAvailable) && (pos < textLen))
    {
      lineLen = 0;
      if (text[pos] == '$') pos++;
      while ((pos < textLen) && text[pos] == ' ') pos++;   
      startPointer = pos;
      while (pos < textLen)
      {
        if (text[pos] == '$') break;
        pos++;
        allowed = pos - startPointer;
        if (allowed >= lineLength)
        {
          // The full width is measured once, at lineLength characters; after that, each further
          // glyph's width is added.
          if (allowed == lineLength) lineLen = currFont.charsWidth(text, startPointer, pos - startPointer);
          else lineLen += currFont.charWidth(text[pos - 1]);
          if (lineLen >= canvasWidth)
          {
            lastBreak = pos - 1;
            while ((lastBreak > startPointer) && (text[lastBreak] != ' ') && (text[lastBreak] != '-')) lastBreak--;              
            if (text[lastBreak] == '-') lastBreak++;
            // Wraps at the last space, or just after the last hyphen, if that is fewer than 8
            // characters back; otherwise it cuts one character early. For example, overflow at 25
            // with a space at 20 ends the line at 20.
            if (pos - lastBreak < 8) pos = lastBreak; 
            else pos--;
            break;
          }
        }
      }
      g.drawString(new String(text, startPointer, pos - startPointer), 0, drawnLines * lineHeight + 1, Graphics.LEFT | Graphics.TOP);
      drawnLines++;  
      if (drawnLines == (linesAvailable - 1)) result = pos;          
    }
    return result;
  }  
  
  protected void paint(Graphics g)
  {
    // Paint requests without a state change draw nothing; showing the screen again is one.
    if (!dirtyFlag) return;
    g.setColor(Slovarik.transBg);
    g.fillRect(0, 0, canvasWidth, canvasHeight);
    if (!loaded) 
    {
      g.drawImage(WordListCanvas.searchIcon, canvasWidth, canvasHeight, 
        Graphics.RIGHT | Graphics.BOTTOM);
      return;
    }
    try
    {
      // The heading draws first on page 0 and uses up screen lines, so the translation continues
      // below it.
      drawnLines = 0;
      if (currentLineIndex == 0)
      {
        g.setColor(Slovarik.wordFg);   
        currFont = wordFont;
        drawWrapped(g, text);
      }
      g.setColor(Slovarik.transFg);
      currFont = textFont;
      // A return of 0 makes the next offset equal to the current one, which the DOWN handler reads
      // as the end of the text.
      lineOffsets[currentLineIndex + 1] = (short) (lineOffsets[currentLineIndex] + 
        drawWrapped(g, readChunk(lineOffsets[currentLineIndex])));             
      // Left true after an exception, so the next paint request tries again.
      dirtyFlag = false;
    }
    catch (Exception e)
    {
      
    }
  }
  
  protected void showNotify()
  {
    dirtyFlag = true;
  }
  
  protected void keyRepeated(int keyCode)
  {
    keyPressed(keyCode);
  }
  
  protected void keyPressed(int keyCode)
  {
    Slovarik.wordList.idleTicks = 0;

    // Digit keys start a new search: the digit goes to the decoder and the list screen returns.
    if ((keyCode >= Canvas.KEY_NUM2) && (keyCode <= Canvas.KEY_NUM9))
    {
      Slovarik.dictionary.addDigit(keyCode);
      Slovarik.display.setCurrent(Slovarik.wordList);
      return;
    }
    
    switch (getGameAction(keyCode))
    {
      case UP:
      {
        if (currentLineIndex > 0)
        {
          currentLineIndex--; 
          dirtyFlag = true;
          repaint();
        }
        break;
      }
      case RIGHT:
      case DOWN:
      {
        // The cap 118 keeps currentLineIndex + 1 inside the 120-entry array.
        if (currentLineIndex < (10 * 12 - 2)) 
        {
          // A 0 may only mean that paint has not run yet, so a pending paint is forced to fill it
          // in.
          if (lineOffsets[currentLineIndex + 1] == 0) serviceRepaints();
          if ((lineOffsets[currentLineIndex + 1] != 0) && 
            (lineOffsets[currentLineIndex + 1] != lineOffsets[currentLineIndex]))
          {
            currentLineIndex++;
            // The slot after the new page is cleared so that the next paint computes it again.
            lineOffsets[currentLineIndex + 1] = 0;
            dirtyFlag = true;
            repaint();
          }
        }
        break;
      }
      default:
      {
        Slovarik.display.setCurrent(Slovarik.wordList);
      }
    }
    
  }

}
