/*
 * Collects UESURI parts in mutable fields and turns them into a UESURI on request. Parts come from
 * three places: text split by parseUESURIPart, an existing UESURI loaded by parseURI, or the
 * setters. Each toUESURI call builds a fresh UESURI from the current fields, and that UESURI
 * copies the list and map. Every part field starts as UESURIPart.UNDEFINED, so a builder with
 * nothing set prints "ues::".
 */
package cz.quararia.platform.commons.uri;

import cz.quararia.platform.commons.uri.spi.UESURIResolver;
import cz.quararia.platform.container.UESComponentFactory;
import cz.quararia.platform.container.annotations.UESComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The default {@link UESURIBuilder}. A null part given to a setter is kept as
 * {@link UESURIPart#UNDEFINED}. The lists and maps it is given are not changed; each UESURI it
 * makes holds copies of them.
 */
@UESComponent
public class UESURIBuilderImpl implements UESURIBuilder {

  private UESURIPart authority = UESURIPart.UNDEFINED;

  private UESURIPart territory = UESURIPart.UNDEFINED;

  /**
   * After setEntityPartList or parseURI this may be the caller's list. The builder only reads it
   * and never adds to or removes from it.
   */
  private List<UESURIPart> entityParts = new ArrayList<UESURIPart>();

  private UESURIPart useCase = UESURIPart.UNDEFINED;

  private String action;

  private Map<String, Object> parameters = new HashMap<String, Object>();

  private String fragment;

  /** {@inheritDoc} */
  public UESURIPart parseUESURIPart(String aUriPart) {
    if (aUriPart == null || aUriPart.isEmpty()) {
      return UESURIPart.UNDEFINED;
    }
    String rest = aUriPart;
    String expression = null;
    // The expression is cut off before the id is looked for, so brackets inside an expression
    // never count as an id. For example, "Home(9)#{home}" gives the expression "#{home}", which
    // leaves "Home(9)" for the id step.
    int index = expressionStart(rest);
    if (index != -1) {
      expression = rest.substring(index);
      rest = rest.substring(0, index);
    }
    String id = null;
    index = rest.indexOf("(");
    // Only the first "(" counts, and only when the rest ends with ")". So "Home(9)" gives id 9 and
    // code Home, while "Prague(7" keeps the whole text as its code.
    if (index != -1 && rest.endsWith(")")) {
      id = rest.substring(index + 1, rest.length() - 1);
      rest = rest.substring(0, index);
    }
    // An empty remainder becomes a null code, so "(7)" gives a part with an id and no code.
    return createUESURIPart(id, rest.isEmpty() ? null : rest, expression);
  }

  /**
   * Returns the index of whichever of "#{" and "${" comes first, or -1 when neither is present.
   * For "a${x}#{y}" the symbolic index is 5 and the immediate index is 1, so 1 is returned.
   */
  private int expressionStart(String aUriPart) {
    int symbolic = aUriPart.indexOf("#{");
    int immediate = aUriPart.indexOf("${");
    if (symbolic == -1 || (immediate != -1 && immediate < symbolic)) {
      return immediate;
    }
    return symbolic;
  }

  public UESURIPart createUESURIPart(String aId, String aCode) {
    return createUESURIPart(aId, aCode, null);
  }

  public UESURIPart createUESURIPart(String aId, String aCode, String aExpression) {
    return new UESURIPart(aId, aCode, aExpression);
  }

  /** {@inheritDoc} */
  public void parseURI(String aUri) throws InvalidFormatRTException {
    // If the resolver throws InvalidFormatRTException, parseURI(UESURI) never runs and the
    // builder's fields stay as they were.
    parseURI(UESComponentFactory.getComponent(UESURIResolver.class).resolve(aUri, UESURI.class));
  }

  /** Loads every part of the UESURI. */
  public void parseURI(UESURI aUri) {
    // The builder now shares the UESURI's own list and map. It only reads them; any change made
    // through the setters replaces them instead.
    authority = aUri.authority;
    territory = aUri.territory;
    entityParts = aUri.entityParts;
    useCase = aUri.useCase;
    action = aUri.action;
    parameters = aUri.parameters;
    fragment = aUri.fragment;
  }

  /** @return a new list: authority, territory, the entity parts, use case */
  public List<UESURIPart> getUESURIPartList() {
    // The order is fixed: authority at index 0, territory at 1, then the entity parts, then the
    // use case last. The use case is always present, as UNDEFINED if nothing else. The convertor
    // test's Provider and Plugin depend on these positions.
    List<UESURIPart> result = new ArrayList<UESURIPart>();
    result.add(authority);
    result.add(territory);
    result.addAll(entityParts);
    result.add(useCase);
    return result;
  }

  public void setAuthorityPart(UESURIPart aAuthority) {
    // A null part becomes UNDEFINED so that the part fields are never null. UESURI.toString calls
    // isDefined on the authority and the use case.
    authority = definedOrUndefined(aAuthority);
  }

  /** Parses the authority's text; null gives {@link UESURIPart#UNDEFINED}. */
  public void setAuthority(String aAuthority) {
    authority = parseUESURIPart(aAuthority);
  }

  public void setTerritoryPart(UESURIPart aTerritory) {
    territory = definedOrUndefined(aTerritory);
  }

  /** Replaces the id of the territory part. */
  public void setTerritoryId(String aId) {
    // Builds a new part that keeps the code and expression. On an undefined territory, id 1 gives
    // the part "(1)".
    territory = createUESURIPart(aId, territory.getCode(), territory.getExpression());
  }

  /** Replaces the code of the territory part. */
  public void setTerritoryCode(String aCode) {
    territory = createUESURIPart(territory.getId(), aCode, territory.getExpression());
  }

  /** {@inheritDoc} */
  public void setEntityPartList(List<UESURIPart> aEntityPartList) {
    // The list must not be null. If it is, toUESURI throws NullPointerException when the UESURI
    // copies it.
    entityParts = aEntityPartList;
  }

  /** Resolves the entity path, e.g. {@code Prague(7):#{home}}. */
  public void setEntityPart(String aEntityPart) throws InvalidFormatRTException {
    // When the path cannot be resolved, the exception is thrown before the setter runs, so the old
    // entity parts stay.
    setEntityPartList(UESComponentFactory.getComponent(UESURIResolver.class)
        .resolveEntityPart(aEntityPart, UESURI.class));
  }

  public void setUseCasePart(UESURIPart aUseCase) {
    useCase = definedOrUndefined(aUseCase);
  }

  /** {@inheritDoc} */
  public void setAction(String aAction) {
    action = aAction;
  }

  /** {@inheritDoc} */
  public void setParameters(Map<String, Object> aParameters) {
    parameters = aParameters;
  }

  /** {@inheritDoc} */
  public void setFragment(String aFragment) {
    fragment = aFragment;
  }

  /** {@inheritDoc} */
  public UESURI toUESURI() {
    // The builder stays usable after this call. Each call makes a new UESURI that holds copies of
    // the current list and map.
    return new UESURI(authority, territory, entityParts, useCase, action, parameters, fragment);
  }

  private UESURIPart definedOrUndefined(UESURIPart aPart) {
    return aPart == null ? UESURIPart.UNDEFINED : aPart;
  }
}
