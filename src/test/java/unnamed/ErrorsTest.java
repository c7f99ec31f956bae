/*
 * Checks how the MIDlet reacts to bad data: a dictionary resource with one altered byte must end
 * in the exception alert with a given message, and digits with no data file leave an empty word
 * list that does nothing. Altered copies go to a per-test temporary folder, and its path is passed
 * before target/classes, so the emulator finds them first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ErrorsTest
{
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /** Writes a changed copy of a resource into a folder ahead of the real ones. */
  private String changed(String resource, int offset, int value) throws Exception
  {
    // Reads the built resource, so the classes and resources must already be in target/classes
    // when the tests run.
    byte[] bytes = Files.readAllBytes(new File("target/classes", resource).toPath());
    bytes[offset] = (byte) value;
    Files.write(new File(folder.getRoot(), resource).toPath(), bytes);
    return folder.getRoot().getPath();
  }

  private static void assertAlert(String message) throws InterruptedException
  {
    Phone.waitFor("alert", () -> Phone.current() instanceof Alert);
    Alert alert = (Alert) Phone.current();
    assertEquals("Exception", alert.getTitle());
    // Only the end of the alert text is checked, and the full text is the failure message.
    assertTrue(alert.getString(), alert.getString().endsWith(message));
  }

  @Test
  public void aHeaderOfAnotherVersionShowsTheExceptionAlert() throws Exception
  {
    Phone.start("--appclasspath", changed("64", 0, 32));
    assertAlert("Wrong dictionary version");
  }

  @Test
  public void aMissingTranslationBlockShowsTheExceptionAlert() throws Exception
  {
    // Data file 41 (keys 7 3) with its translations from block 66 + 100.
    Phone.start("--appclasspath", changed("41", 0, 100));
    Phone.search("738", "set");
    Phone.press(Canvas.RIGHT);
    // The 166 in the message is block 66 plus the 100 written into byte 0.
    assertAlert("no container 166 found");
  }

  @Test
  public void keysWithoutADataFileGiveAnEmptyListThatOpensNothing() throws Exception
  {
    Phone.start();
    Phone.search("99", " ..");
    // RIGHT on the empty list must open nothing: after settling, the list still shows only its
    // title and two dots, with no Open command.
    Phone.press(Canvas.RIGHT);
    Phone.settle();
    assertEquals(Arrays.asList("En-Ru", " .."), Phone.drawn);
    assertEquals("WordListCanvas", Phone.current().getClass().getSimpleName());
    assertEquals(Arrays.asList("Help", "Exit"), Phone.commandLabels());
  }
}
