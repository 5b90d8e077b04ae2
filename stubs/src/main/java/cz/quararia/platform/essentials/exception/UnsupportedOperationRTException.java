// Stand-in for the platform's essentials module, which this project cannot have.
package cz.quararia.platform.essentials.exception;

import java.text.MessageFormat;

/**
 * Stand-in: thrown when an operation cannot be done on the given data.
 */
public class UnsupportedOperationRTException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  /** The codes of the failures. */
  public enum E05103 {
    /** the operation is not possible */
    M00
  }

  public UnsupportedOperationRTException(E05103 aCode, String aPattern, Object[] aArguments) {
    super("E05103." + aCode + ": " + MessageFormat.format(aPattern, aArguments));
  }
}
