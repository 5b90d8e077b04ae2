package cz.quararia.platform.commons.uri;

/**
 * Prints the human-readable form of a UESURI: the expression or else the code of the territory
 * and of each entity part, e.g. {@code CZ:Prague:#{home}}.
 */
public interface UESURIFormatter {

  /**
   * Prints the human-readable form.
   *
   * @param aUri the UESURI
   * @return the human-readable form, or null for null
   * @throws InsufficientUESURIRTException as declared; a defined part with neither code nor
   *         expression, or no territory or entity part defined, fails with
   *         UnsupportedOperationRTException E05103.M00
   */
  String format(UESURI aUri) throws InsufficientUESURIRTException;
}
