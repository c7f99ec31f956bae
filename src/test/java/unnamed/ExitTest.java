/*
 * Covers both ways the MIDlet ends: the Exit command, and a Timeout set in a JAD when no key
 * comes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExitTest
{
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void exitBlanksTheScreenStopsTheThreadsAndEndsTheMidlet() throws Exception
  {
    Phone.start();
    // Both threads are read before Exit, so their end can be checked afterwards.
    Thread decoder = (Thread) Phone.field("Slovarik", "dictionary");
    Thread worker = (Thread) Phone.field("WordListCanvas", "workerThread");
    Phone.command("Exit");
    // Passes only once the emulator has dropped this MIDlet and neither thread is alive.
    Phone.waitFor("the end", () -> Phone.destroyed() && !decoder.isAlive() && !worker.isAlive());
    // The emulator ends the MIDlet before it paints the last screen, so it is painted here.
    Phone.paintNow();
    assertEquals("SplashCanvas", Phone.screen);
    assertEquals(Collections.emptyList(), Phone.drawn);
  }

  @Test
  public void noKeyForTheTimeoutEndsTheMidletAndAKeyRestartsTheCount() throws Exception
  {
    Phone.start("--propertiesjad", Phone.jad(folder.getRoot(), "Timeout: 1"));
    // Six keys 400 ms apart keep the MIDlet running for about 2.4 seconds, well past the timeout,
    // as long as each key restarts the count.
    for (int i = 0; i < 6; i++)
    {
      Thread.sleep(400);
      Phone.type("2");
    }
    long lastKey = System.currentTimeMillis();
    assertFalse(Phone.destroyed());
    Phone.waitFor("the timeout", Phone::destroyed);
    long idle = System.currentTimeMillis() - lastKey;
    // At least 900 ms must pass after the last key, so the count must run from that key and not
    // from the start.
    assertTrue("ended after " + idle + " ms", idle >= 900);
  }
}
