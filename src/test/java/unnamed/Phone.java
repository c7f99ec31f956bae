package unnamed;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;

/**
 * Test harness: starts the MIDlet in MicroEmulator headless, loaded by the emulator's MIDlet
 * class loader, presses keys as the phone does and records the strings of each screen the emulator
 * paints.
 */
class Phone
{
  /** The class of the screen painted last and the strings it drew. */
  static volatile String screen = "";
  static volatile List<String> drawn = new ArrayList<String>();

  static MIDlet midlet;

  private static DisplayAccess display;

  /** Emulator arguments may come before the MIDlet's, e.g. an extra --appclasspath. */
  static void start(String... emulatorArgs) throws Exception
  {
    List<String> args = new ArrayList<String>(Arrays.asList("--quiet"));
    args.addAll(Arrays.asList(emulatorArgs));
    args.addAll(Arrays.asList("--appclasspath", "target/classes", "unnamed.Slovarik"));
    midlet = null;
    screen = "";
    Headless.main(args.toArray(new String[0]));
    final MIDlet started = MIDletBridge.getCurrentMIDlet();
    midlet = started;
    MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
    final DisplayAccess real = access.getDisplayAccess();
    display = (DisplayAccess) Proxy.newProxyInstance(Phone.class.getClassLoader(),
      new Class<?>[] { DisplayAccess.class }, (proxy, method, params) ->
      {
        if (!method.getName().equals("paint")) return method.invoke(real, params);
        Recorder recorder = new Recorder((J2SEDisplayGraphics) params[0]);
        real.paint(recorder);
        // Earlier tests' MIDlets may still paint: only this one's screens count.
        if (recorder.painted && started == midlet)
        {
          drawn = recorder.strings;
          screen = real.getCurrent().getClass().getSimpleName();
        }
        return null;
      });
    access.setDisplayAccess(display);
    waitFor("the word list", () -> shows("WordListCanvas") || current() instanceof Alert);
    // The list's worker makes the translation screen just after the list shows: a person's first
    // key comes later than that.
    waitFor("the translation screen", () -> field("WordListCanvas", "translationView") != null);
  }

  static Displayable current()
  {
    return display.getCurrent();
  }

  /** The rows of the word list, below its header's title and dots. */
  static List<String> rows()
  {
    return drawn.subList(2, drawn.size());
  }

  static boolean destroyed()
  {
    return MIDletBridge.getCurrentMIDlet() != midlet;
  }

  /** A JAD holding the given lines, for --propertiesjad. */
  static String jad(File folder, String... lines) throws Exception
  {
    File jad = new File(folder, "settings.jad");
    Files.write(jad.toPath(), Arrays.asList(lines));
    return jad.getPath();
  }

  static boolean shows(String screenClass, String... strings)
  {
    return screen.equals(screenClass) && drawn.containsAll(Arrays.asList(strings));
  }

  static void waitFor(String what, BooleanSupplier condition) throws InterruptedException
  {
    for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
    if (!condition.getAsBoolean())
      throw new AssertionError("no " + what + "; " + screen + " drew " + drawn);
  }

  /** Paints the current screen now, as the emulator does, for a screen that it may not paint. */
  static void paintNow()
  {
    BufferedImage image = new BufferedImage(current().getWidth(), current().getHeight(),
      BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setClip(0, 0, image.getWidth(), image.getHeight());
    display.paint(new J2SEDisplayGraphics(g, null));
  }

  /** Lets queued events and a search finish where nothing is to be seen. */
  static void settle() throws InterruptedException
  {
    Thread.sleep(400);
  }

  static void type(String digits)
  {
    for (char c : digits.toCharArray()) display.keyPressed(c);
  }

  /** Types digits on the word list and waits for it to draw the given strings. */
  static void search(String digits, String... strings) throws InterruptedException
  {
    type(digits);
    waitFor("the list after " + digits, () -> shows("WordListCanvas", strings));
  }

  /** A game action (Canvas.UP, ...) as the current screen maps it to its key code. */
  static void press(int gameAction)
  {
    display.keyPressed(((Canvas) current()).getKeyCode(gameAction));
  }

  static void hold(int gameAction)
  {
    display.keyRepeated(((Canvas) current()).getKeyCode(gameAction));
  }

  static void pressCode(int keyCode)
  {
    display.keyPressed(keyCode);
  }

  static void holdCode(int keyCode)
  {
    display.keyRepeated(keyCode);
  }

  @SuppressWarnings("unchecked")
  static List<Command> commands() throws Exception
  {
    Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
    getCommands.setAccessible(true);
    return (Vector<Command>) getCommands.invoke(current());
  }

  static List<String> commandLabels() throws Exception
  {
    List<String> labels = new ArrayList<String>();
    for (Command command : commands()) labels.add(command.getLabel());
    return labels;
  }

  static void command(String label) throws Exception
  {
    for (Command command : commands())
    {
      if (command.getLabel().equals(label)) display.commandAction(command, current());
    }
  }

  /** A static field of the MIDlet's own class, as its class loader holds it. */
  static Object field(String className, String name)
  {
    try
    {
      Class<?> c = midlet.getClass().getClassLoader().loadClass("unnamed." + className);
      java.lang.reflect.Field field = c.getDeclaredField(name);
      field.setAccessible(true);
      return field.get(null);
    }
    catch (ReflectiveOperationException e)
    {
      throw new AssertionError(e);
    }
  }

  /** The emulator's own graphics, noting what a paint draws. */
  private static class Recorder extends J2SEDisplayGraphics
  {
    final List<String> strings = new ArrayList<String>();
    boolean painted;

    Recorder(J2SEDisplayGraphics g)
    {
      super(g.getGraphics(), g.getImage());
    }

    public void fillRect(int x, int y, int width, int height)
    {
      painted = true;
      super.fillRect(x, y, width, height);
    }

    public void drawString(String s, int x, int y, int anchor)
    {
      strings.add(s);
      super.drawString(s, x, y, anchor);
    }
  }
}
