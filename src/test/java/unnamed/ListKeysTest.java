/*
 * Drives the word list's keys on the 15 words of keys 4 6. DOWN and UP move the selection, and
 * held they move a page. RIGHT opens the selected word, LEFT drops one digit, and held LEFT drops
 * them all.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.SearchTest.WORDS_46;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ListKeysTest
{
  /**
   * Returns how many rows fit on the screen. It fails unless the list is longer than that, since
   * the tests need to scroll.
   */
  private static int start46() throws Exception
  {
    Phone.start();
    Phone.search("46", "go", "golf");
    Phone.settle();
    int shown = Phone.rows().size();
    assertTrue("more words than rows", shown < WORDS_46.size());
    return shown;
  }

  @Test
  public void downAndUpMoveTheSelectionThatRightOpens() throws Exception
  {
    int shown = start46();
    // The selection stops a row above the bottom; the next DOWN scrolls the list by one.
    for (int i = 0; i < shown - 1; i++) Phone.press(Canvas.DOWN);
    Phone.waitFor("the scrolled list",
      () -> Phone.shows("WordListCanvas") && Phone.rows().get(0).equals("in"));
    // With 6 rows, say, 4 DOWNs reach "hole" and the fifth scrolls so "holy" is selected. UP then
    // goes back to "hole", which is WORDS_46 index shown - 2.
    Phone.press(Canvas.UP);
    Phone.press(Canvas.RIGHT);
    String selected = WORDS_46.get(shown - 2);
    Phone.waitFor(selected, () -> Phone.shows("TranslationCanvas", selected));
  }

  @Test
  public void heldDownAndUpMoveAPage() throws Exception
  {
    int shown = start46();
    Phone.hold(Canvas.DOWN);
    Phone.waitFor("the next page", () -> Phone.shows("WordListCanvas", WORDS_46.get(shown))
      && !Phone.drawn.contains("go"));
    // min keeps the expected page inside the list when less than a full page of words follows.
    assertEquals(WORDS_46.subList(shown, Math.min(2 * shown, WORDS_46.size())), Phone.rows());
    Phone.hold(Canvas.UP);
    Phone.waitFor("the first page", () -> Phone.shows("WordListCanvas", "go"));
    assertEquals(WORDS_46.subList(0, shown), Phone.rows());
  }

  @Test
  public void leftDropsTheLastDigitAndHeldLeftDropsAll() throws Exception
  {
    Phone.start();
    Phone.search("4663", "honey");
    Phone.press(Canvas.LEFT);
    Phone.waitFor("466's words", () -> Phone.shows("WordListCanvas", " ...", "hook"));
    assertEquals(Arrays.asList("gone", "good", "home", "hood", "hoof", "honey", "hook"),
      Phone.rows());

    Phone.hold(Canvas.LEFT);
    Phone.waitFor("no digits", () -> Phone.shows("WordListCanvas", " "));
    assertEquals(Arrays.asList("En-Ru", " "), Phone.drawn);

    // LEFT with no digits changes nothing, and a later search still works.
    Phone.press(Canvas.LEFT);
    Phone.settle();
    assertEquals(Arrays.asList("En-Ru", " "), Phone.drawn);
    Phone.search("22", " ..", "bad");
  }
}
