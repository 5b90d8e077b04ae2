/*
 * Holds the parts of one UESURI in final fields and prints them back in the string form the
 * resolver parses. The constructor copies the entity list and the parameter map, so later changes
 * to the collections a builder passed in do not reach this UESURI. toString walks the parts in
 * scheme order and writes a separator only when its part is present.
 */
package cz.quararia.platform.commons.uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A UESURI: {@code ues:[authority@]territory:entity{:entity}[?useCase[:action]]{&key=value}[#fragment]}.
 * Resolve one with {@link cz.quararia.platform.commons.uri.spi.UESURIResolver}, or build one with
 * {@link UESURIBuilder}; the builder reads and sets its parts.
 */
public final class UESURI implements URI {

  final UESURIPart authority;

  final UESURIPart territory;

  final List<UESURIPart> entityParts;

  final UESURIPart useCase;

  final String action;

  final Map<String, Object> parameters;

  final String fragment;

  UESURI(UESURIPart aAuthority, UESURIPart aTerritory, List<UESURIPart> aEntityParts,
      UESURIPart aUseCase, String aAction, Map<String, Object> aParameters, String aFragment) {
    authority = aAuthority;
    territory = aTerritory;
    entityParts = new ArrayList<UESURIPart>(aEntityParts);
    useCase = aUseCase;
    action = aAction;
    // The LinkedHashMap keeps the given map's iteration order, and toString prints the parameters
    // in that order.
    parameters = new LinkedHashMap<String, Object>(aParameters);
    fragment = aFragment;
  }

  public String getTerritoryId() {
    return territory.getId();
  }

  public String getAction() {
    return action;
  }

  public String getFragment() {
    return fragment;
  }

  /** The standard string form, which resolves to the same UESURI. */
  @Override
  public String toString() {
    StringBuilder result = new StringBuilder("ues:");
    if (authority.isDefined()) {
      result.append(authority).append("@");
    }
    result.append(territory).append(":");
    for (int i = 0; i < entityParts.size(); i++) {
      if (i > 0) {
        result.append(":");
      }
      result.append(entityParts.get(i));
    }
    // An action forces the "?" even when the use case is undefined and prints as empty text, so an
    // undefined use case with action edit gives "?:edit". Without the "?", the resolver would read
    // the action as one more entity part.
    if (useCase.isDefined() || action != null) {
      result.append("?").append(useCase);
    }
    if (action != null) {
      result.append(":").append(action);
    }
    for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
      result.append("&").append(parameter.getKey()).append("=").append(parameter.getValue());
    }
    if (fragment != null) {
      result.append("#").append(fragment);
    }
    return result.toString();
  }
}
