package cz.quararia.platform.commons.uri;

import java.text.MessageFormat;

/**
 * Thrown when a string cannot be resolved into a URI or into a part of it.
 */
public class InvalidFormatRTException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  /** The codes of the failures. */
  public enum E05300 {
    /** null given */
    M00,
    /** no scheme */
    M01,
    /** a part of wrong format */
    M02,
    /** no format for the scheme or the class */
    M04
  }

  public InvalidFormatRTException(E05300 aCode, String aPattern, Object[] aArguments) {
    // The message begins "E05300.<code>: ", which the tests match by prefix; the pattern takes
    // MessageFormat placeholders such as {0}.
    super("E05300." + aCode + ": " + MessageFormat.format(aPattern, aArguments));
  }
}
