import cz.quararia.platform.commons.uri.UESURI;
import cz.quararia.platform.commons.uri.UESURIFormatter;
import cz.quararia.platform.commons.uri.spi.UESURIResolver;
import cz.quararia.platform.container.UESComponentFactory;

/**
 * Prints, for each UESURI string given, its standard form and its human-readable form, or the
 * message of the exception it raised.
 */
public class UesUriExample {

  public static void main(String[] aArguments) {
    UESURIResolver resolver = UESComponentFactory.getComponent(UESURIResolver.class);
    UESURIFormatter formatter = UESComponentFactory.getComponent(UESURIFormatter.class);
    for (String argument : aArguments) {
      System.out.println(argument);
      try {
        // The try sits inside the loop, so a string that fails prints only its message and the
        // remaining strings are still resolved.
        UESURI uri = resolver.resolve(argument, UESURI.class);
        System.out.println("  standard:       " + uri);
        System.out.println("  human-readable: " + formatter.format(uri));
      } catch (RuntimeException e) {
        System.out.println("  error: " + e.getMessage());
      }
    }
  }
}
