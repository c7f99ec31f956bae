/*
 * Exercises the translation screen. It covers opening a word from the list, redrawing after
 * another screen covered it, paging a long entry, leaving with a digit or another key, and the
 * help text shown on the same screen class.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class TranslationTest
{
  @Test
  public void rightShowsTheSelectedWordAndItsTranslation() throws Exception
  {
    Phone.start();
    Phone.search("4663", "honey");
    Phone.press(Canvas.RIGHT);
    Phone.waitFor("gone's translation", () -> Phone.shows("TranslationCanvas", "gone"));
    // The screen draws the word first, then each translation line.
    assertEquals(Arrays.asList("gone", "ушедший", "прошедший"), Phone.drawn);

    // The phone covers the screen, as with a call, and shows it again.
    Display display = Display.getDisplay(Phone.midlet);
    Displayable translation = display.getCurrent();
    display.setCurrent(new Form("Call"));
    Phone.waitFor("the call", () -> Phone.current() instanceof Form);
    // Clearing the recorded screen name makes the next wait need a fresh paint after the
    // translation returns, not the record left from before the call.
    Phone.screen = "";
    display.setCurrent(translation);
    Phone.waitFor("gone's translation again", () -> Phone.shows("TranslationCanvas", "gone"));
    assertEquals(Arrays.asList("gone", "ушедший", "прошедший"), Phone.drawn);
  }

  @Test
  public void downAndUpPageALongTranslation() throws Exception
  {
    Phone.start();
    Phone.search("738", "set");
    Phone.press(Canvas.RIGHT);
    Phone.waitFor("set's first page", () -> Phone.shows("TranslationCanvas", "set", "1. набор"));
    List<String> first = Phone.drawn;
    // The line "22. положение" lies beyond the first page.
    assertFalse(first.contains("22. положение"));

    Phone.press(Canvas.DOWN);
    Phone.waitFor("set's next page", () -> Phone.shows("TranslationCanvas", "22. положение"));
    List<String> next = Phone.drawn;
    // The second page no longer draws the word's heading line.
    assertFalse(next.contains("set"));
    // Pages overlap by one line.
    assertEquals(first.get(first.size() - 1), next.get(0));

    Phone.press(Canvas.DOWN);
    Phone.settle();
    // DOWN on the last page leaves it as it is.
    assertEquals(next, Phone.drawn);

    Phone.press(Canvas.UP);
    Phone.waitFor("set's first page again", () -> Phone.shows("TranslationCanvas", "set"));
    // UP returns to exactly the first page.
    assertEquals(first, Phone.drawn);
  }

  @Test
  public void aDigitStartsANewSearchAndOtherKeysGoBackToTheList() throws Exception
  {
    Phone.start();
    Phone.search("4663", "honey");
    Phone.press(Canvas.RIGHT);
    Phone.waitFor("gone", () -> Phone.shows("TranslationCanvas", "gone"));
    // A digit typed on the translation starts a new search of just that digit, so the list ends
    // with the title and one dot.
    Phone.type("2");
    // The list may first paint the old words, until the search clears them.
    Phone.waitFor("the cleared list", () -> Phone.screen.equals("WordListCanvas")
      && Phone.drawn.equals(Arrays.asList("En-Ru", " .")));
    Phone.search("28", "act", "bat", "cat");

    Phone.press(Canvas.RIGHT);
    Phone.waitFor("act", () -> Phone.shows("TranslationCanvas", "act"));
    // The star key, which is not a digit, returns to the list with its words kept.
    Phone.pressCode(Canvas.KEY_STAR);
    Phone.waitFor("the list", () -> Phone.shows("WordListCanvas", "act"));
  }

  @Test
  public void helpShowsTheHelpText() throws Exception
  {
    Phone.start();
    Phone.command("Help");
    Phone.waitFor("help", () -> Phone.shows("TranslationCanvas", "Help"));
    // The help text's first line after the "Help" title is "Word list:".
    assertEquals("Word list:", Phone.drawn.get(1));
    assertTrue(Phone.drawn.contains("Exit: quit"));
  }
}
