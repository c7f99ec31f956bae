/*
 * Sets MaxWords in a JAD written to a temporary folder and passed with --propertiesjad.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SettingsTest
{
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void maxWordsFromTheJadCapsTheList() throws Exception
  {
    Phone.start("--propertiesjad", Phone.jad(folder.getRoot(), "MaxWords: 3"));
    Phone.search("4663", "...");
    // With a cap of 3 the list draws three rows: two words and then "...".
    assertEquals(Arrays.asList("En-Ru", " ....", "gone", "good", "..."), Phone.drawn);
  }

  @Test
  public void anUnparsableValueKeepsTheDefault() throws Exception
  {
    // A non-numeric value must give the same six-word list as a run with no setting.
    Phone.start("--propertiesjad", Phone.jad(folder.getRoot(), "MaxWords: three"));
    Phone.search("4663", "honey");
    assertEquals(Arrays.asList("En-Ru", " ....", "gone", "good", "home", "hood", "hoof", "honey"),
      Phone.drawn);
  }
}
