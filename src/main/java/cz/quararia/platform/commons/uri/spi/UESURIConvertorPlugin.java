package cz.quararia.platform.commons.uri.spi;

import cz.quararia.platform.commons.uri.UESURI;

/**
 * Identifies the entity and use-case parts of a UESURI. The library's caller implements it (the
 * platform's entity registries) and registers it as a component; the plugins run in turn.
 */
public interface UESURIConvertorPlugin {

  /**
   * Gives the UESURI with the ids of the parts it knows set.
   *
   * @param aUri the UESURI
   * @return the UESURI with more parts identified
   */
  UESURI getCanonicalURI(UESURI aUri);
}
