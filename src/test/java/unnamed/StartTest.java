/*
 * Starting shows the word list titled with the dictionary name, with only the Help and Exit
 * commands.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class StartTest
{
  @Test
  public void startShowsTheWordListWithTheDictionaryTitle() throws Exception
  {
    Phone.start();
    Phone.waitFor("title", () -> Phone.shows("WordListCanvas", "En-Ru"));
    assertEquals(Arrays.asList("Help", "Exit"), Phone.commandLabels());
  }
}
