/*
 * Checks the word lists that typed digits produce: the header's dots count the digits, and the
 * matching words follow in order. The Open command appears when there are words.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SearchTest
{
  @Test
  public void exactMatchesComeFirstThenLongerWords() throws Exception
  {
    Phone.start();
    // For 4663 the four-letter words come before the longer "honey".
    Phone.search("4663", "honey");
    assertEquals(Arrays.asList("En-Ru", " ....", "gone", "good", "home", "hood", "hoof", "honey"),
      Phone.drawn);
    assertEquals(Arrays.asList("Open", "Help", "Exit"), Phone.commandLabels());

    // The digit is appended, giving 46634, which matches no word, so only the title and five dots
    // remain.
    Phone.search("4", " .....");
    assertEquals(Arrays.asList("En-Ru", " ....."), Phone.drawn);
  }

  /** The words on keys 4 6, in the dictionary's order: more than a screen holds. */
  static final List<String> WORDS_46 = Arrays.asList("go", "in", "golf", "hold", "hole", "holy",
    "gone", "good", "home", "hood", "hoof", "honey", "hook", "hotel", "house");

  @Test
  public void twoKeysListTheirOwnWordsFirstAsFarAsTheScreenHolds() throws Exception
  {
    Phone.start();
    Phone.search("46", " ..", "go", "golf");
    Phone.settle();
    List<String> rows = Phone.rows();
    // However many rows fit, they must be the start of WORDS_46.
    assertEquals(WORDS_46.subList(0, rows.size()), rows);
  }

  @Test
  public void oneDigitGivesAnEmptyList() throws Exception
  {
    Phone.start();
    Phone.search("2", " .");
    assertEquals(Arrays.asList("En-Ru", " ."), Phone.drawn);
  }
}
