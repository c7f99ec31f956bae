package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ListKeysTest
{
  private static final List<String> WORDS_46 = Arrays.asList("go", "in", "golf", "hold", "hole",
    "holy", "gone", "good", "home", "hood", "hoof", "honey", "hook", "hotel", "house");

  private static List<String> rows()
  {
    return Phone.drawn.subList(2, Phone.drawn.size());
  }

  private static int start46() throws Exception
  {
    Phone.start();
    Phone.type("46");
    Phone.waitFor("46's words", () -> Phone.shows("WordListCanvas", "go", "honey"));
    int shown = rows().size();
    assertTrue("more words than rows", shown < WORDS_46.size());
    return shown;
  }

  @Test
  public void downAndUpMoveTheSelectionThatRightOpens() throws Exception
  {
    int shown = start46();
    // The selection stops a row above the bottom; the next DOWN scrolls the list by one.
    for (int i = 0; i < shown - 1; i++) Phone.press(Canvas.DOWN);
    Phone.waitFor("the scrolled list", () -> Phone.shows("WordListCanvas") && rows().get(0).equals("in"));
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
    assertEquals(WORDS_46.subList(shown, Math.min(2 * shown, WORDS_46.size())), rows());
    Phone.hold(Canvas.UP);
    Phone.waitFor("the first page", () -> Phone.shows("WordListCanvas", "go"));
    assertEquals(WORDS_46.subList(0, shown), rows());
  }

  @Test
  public void leftDropsTheLastDigitAndHeldLeftDropsAll() throws Exception
  {
    Phone.start();
    Phone.type("4663");
    Phone.waitFor("4663's words", () -> Phone.shows("WordListCanvas", "honey"));
    Phone.press(Canvas.LEFT);
    Phone.waitFor("466's words", () -> Phone.shows("WordListCanvas", " ...", "hook"));
    assertEquals(Arrays.asList("gone", "good", "home", "hood", "hoof", "honey", "hook"), rows());

    Phone.hold(Canvas.LEFT);
    Phone.waitFor("no digits", () -> Phone.shows("WordListCanvas", " "));
    assertEquals(Arrays.asList("En-Ru", " "), Phone.drawn);

    Phone.press(Canvas.LEFT);
    Phone.settle();
    assertEquals(Arrays.asList("En-Ru", " "), Phone.drawn);
    Phone.type("22");
    Phone.waitFor("22's words", () -> Phone.shows("WordListCanvas", " ..", "bad"));
  }
}
