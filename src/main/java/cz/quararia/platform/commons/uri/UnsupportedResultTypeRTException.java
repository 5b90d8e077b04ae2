package cz.quararia.platform.commons.uri;

import java.text.MessageFormat;

/**
 * Thrown when a format cannot resolve a string into the asked URI class.
 */
public class UnsupportedResultTypeRTException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  /** The codes of the failures. */
  public enum E05301 {
    /** the asked class is not supported */
    M00
  }

  public UnsupportedResultTypeRTException(E05301 aCode, String aPattern, Object[] aArguments) {
    // The message begins "E05301.<code>: " followed by the pattern filled in by MessageFormat.
    super("E05301." + aCode + ": " + MessageFormat.format(aPattern, aArguments));
  }
}
