/*
 * Runs the MIDlet on the Siemens device profile, where raw key codes replace the commands. No
 * commands are offered, and the title gains a leading character.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class SiemensTest
{
  @Test
  public void siemensKeysWorkTheListWithoutCommands() throws Exception
  {
    Phone.start("--device", "siemens/device.xml");
    Phone.waitFor("the hint", () -> Phone.shows("WordListCanvas", "\ue405 En-Ru", "Help"));
    assertEquals(Arrays.asList(), Phone.commandLabels());
    // Code -4 opens help, and digits typed there start a search.
    Phone.pressCode(-4);
    Phone.waitFor("help", () -> Phone.shows("TranslationCanvas", "Help", "Word list:"));
    Phone.search("4663", " ....", "honey");
    assertEquals(Arrays.asList("\ue405 En-Ru", " ....", "gone", "good", "home", "hood", "hoof",
      "honey"), Phone.drawn);

    // Code -1 drops the last digit, and held it drops all the digits.
    Phone.pressCode(-1);
    Phone.waitFor("466's words", () -> Phone.shows("WordListCanvas", " ...", "hook"));
    Phone.holdCode(-1);
    Phone.waitFor("no digits", () -> Phone.shows("WordListCanvas", " ", "Help"));

    Phone.search("4663", " ....", "honey");
    // Code -11 opens the list's first word, "gone".
    Phone.pressCode(-11);
    Phone.waitFor("gone", () -> Phone.shows("TranslationCanvas", "gone", "ушедший"));

    Phone.search("22", " ..", "bad");
    // Code -12 first clears the digits, and a second press on the empty list ends the MIDlet.
    Phone.pressCode(-12);
    Phone.waitFor("no digits", () -> Phone.shows("WordListCanvas", " ") && !Phone.destroyed());
    Phone.pressCode(-12);
    Phone.waitFor("the end", Phone::destroyed);
  }
}
