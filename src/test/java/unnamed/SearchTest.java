package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class SearchTest
{
  @Test
  public void exactMatchesComeFirstThenLongerWords() throws Exception
  {
    Phone.start();
    Phone.type("4663");
    Phone.waitFor("4663's words", () -> Phone.shows("WordListCanvas", "honey"));
    assertEquals(Arrays.asList("En-Ru", " ....", "gone", "good", "home", "hood", "hoof", "honey"),
      Phone.drawn);
    assertEquals(Arrays.asList("Open", "Help", "Exit"), Phone.commandLabels());

    Phone.type("4");
    Phone.waitFor("the list of 46634", () -> Phone.shows("WordListCanvas", " ....."));
    assertEquals(Arrays.asList("En-Ru", " ....."), Phone.drawn);
  }

  @Test
  public void twoKeysListTheirOwnWordsFirstAsFarAsTheScreenHolds() throws Exception
  {
    Phone.start();
    Phone.type("46");
    Phone.waitFor("46's words", () -> Phone.shows("WordListCanvas", "honey"));
    assertEquals(Arrays.asList("En-Ru", " ..", "go", "in", "golf", "hold", "hole", "holy", "gone",
      "good", "home", "hood", "hoof", "honey"), Phone.drawn);
  }

  @Test
  public void oneDigitGivesAnEmptyList() throws Exception
  {
    Phone.start();
    Phone.type("2");
    Phone.waitFor("the list of 2", () -> Phone.shows("WordListCanvas", " ."));
    assertEquals(Arrays.asList("En-Ru", " ."), Phone.drawn);
  }
}
