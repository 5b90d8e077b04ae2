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
   * @throws InsufficientUESURIRTException when the UESURI lacks what the form needs
   */
  String format(UESURI aUri) throws InsufficientUESURIRTException;
}
