package cz.quararia.platform.commons.uri.spi;

import cz.quararia.platform.commons.uri.UESURI;

/**
 * Identifies the territory of a UESURI. The library's caller implements it (the platform's
 * territory registry) and registers it as a component.
 */
public interface UESURIConvertorProvider {

  /**
   * Gives the UESURI with the id of its territory set.
   *
   * @param aUri the UESURI
   * @return a UESURI whose territory id is the canonical one
   */
  UESURI getCanonicalTerritoryURI(UESURI aUri);
}
