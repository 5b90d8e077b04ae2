/*
 * Parses scheme-prefixed strings into UESURI objects by peeling pieces off a shared StringBuilder
 * in a fixed order: scheme, authority, fragment, parameters, action, use case, then territory and
 * entity path. Each helper removes the text it consumes, so later helpers see only what earlier
 * ones left. Individual parts are parsed through a builder component obtained from
 * UESComponentFactory, and the assembled builder produces the result. Formatting goes the other
 * way and simply uses the URI's own toString.
 */
package cz.quararia.platform.commons.uri.internal;

import cz.quararia.platform.commons.uri.InvalidFormatRTException;
import cz.quararia.platform.commons.uri.UESURI;
import cz.quararia.platform.commons.uri.UESURIBuilder;
import cz.quararia.platform.commons.uri.UESURIBuilderImpl;
import cz.quararia.platform.commons.uri.UESURIPart;
import cz.quararia.platform.commons.uri.URI;
import cz.quararia.platform.commons.uri.UnsupportedResultTypeRTException;
import cz.quararia.platform.commons.uri.spi.UESURIFormat;
import cz.quararia.platform.container.UESComponentFactory;
import cz.quararia.platform.container.annotations.UESComponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class provides basic formating and resolving of UESURI entities as well
 * as of UESURI parts.
 */
@UESComponent("ues-platform-commons-uri-BasicUESURIProvider") 
public class BasicUESURIFormatter implements UESURIFormat {

  /**
   * The single supported scheme; the same list instance is handed to every caller of
   * getSupportedSchemes.
   */
  private static List<String> supportedSchemes =  Arrays.asList(new String[] { "ues" });

  /**
   * Shared across all instances and lazily set by getBuilder; it is used only for parsing single
   * parts, never for assembling a whole URI.
   */
  private static volatile UESURIBuilder BUILDER;

  public String format(UESURI aUri) {
    return aUri.toString();
  }

  /** {@inheritDoc} */
  @Override
  public Class<? extends URI> getSupportedClass() {
    return UESURI.class;
  }

  /** {@inheritDoc} */
  @Override
  public List<String> getSupportedSchemes() {
    return supportedSchemes;
  }

  public URI resolve(String aUri) throws InvalidFormatRTException {
    return resolve(aUri, UESURI.class);
  }

  /** {@inheritDoc} */
  @Override
  public <T extends URI> T resolve(String aUri, Class<T> aUriClass)
      throws InvalidFormatRTException, UnsupportedResultTypeRTException {
    UESURI uri = null;
    // Accepts any requested type that UESURI can be assigned to, such as UESURI itself or URI; any
    // narrower or unrelated class is rejected before parsing.
    if (aUriClass.isAssignableFrom(getSupportedClass())) {
      uri = parse(aUri);
    } else {
      throw new UnsupportedResultTypeRTException(
          UnsupportedResultTypeRTException.E05301.M00,
          "Provider {0} cannot resolve a String into type {1}.",
          new Object[] { this.getClass().getName(),
              aUriClass.getName() });
    }
    // Unchecked cast, valid because the check above guarantees T is a supertype of UESURI.
    return (T) uri;
  }

  /**
   * The UESURI String is parsed into parts (also known as UESURI part). The
   * parsed parts are put into one {@link UESURI}.
   * 
   * @param aURI original uri
   * @return {@link UESURI} basic formatted UESURI
   */
  private UESURI parse(String aURI) {
    // Order matters because helpers search with first or last occurrences. For
    // "ues:a@t:e1:e2?uc:act&k=v#f" the steps strip "ues", then authority "a", fragment "f", params
    // {k=v}, action "act" and use case "uc", leaving territory "t" and entity "e1:e2".
    StringBuilder parsedString = new StringBuilder(aURI);

    getScheme(parsedString);

    UESURIPart authority = getAuthority(parsedString);

    String frag = getFragment(parsedString);

    Map<String, Object> params = getParams(parsedString);

    String action = getAction(parsedString);

    UESURIPart uc = getUseCase(parsedString);

    UESURIPart terr = null;
    String entityPart = null;
    // A leading ":" means an empty territory, so the territory stays null and the rest is the
    // entity path; otherwise a remainder without ":" gets an UNDEFINED territory and the whole
    // remainder becomes the entity.
    if (!parsedString.toString().startsWith(":")) {
      terr = getTerritory(parsedString);
      entityPart = parsedString.toString();
    } else {
      entityPart = parsedString.substring(1);
    }

    UESURIBuilder builder = UESComponentFactory
        .getComponent(UESURIBuilder.class);
    ((UESURIBuilderImpl) builder).setAuthorityPart(authority);
    ((UESURIBuilderImpl) builder).setTerritoryPart(terr);
    builder.setEntityPartList(resolveEntityPart(entityPart, UESURI.class));
    ((UESURIBuilderImpl) builder).setUseCasePart(uc);
    builder.setAction(action);
    builder.setParameters(params);
    builder.setFragment(frag);
    return builder.toUESURI();
  }

  private UESURIPart getTerritory(StringBuilder aParsedString) {
    UESURIPart territory = null;
    String tmp;
    // The territory ends at the first ":"; the separator is removed together with it.
    int index = aParsedString.indexOf(":");
    if (index != -1) {
      tmp = aParsedString.substring(0, index);

      if (index + 1 > aParsedString.length()) {
        throw new InvalidFormatRTException(
            InvalidFormatRTException.E05300.M02,
            "The Territory part has wrong format. The input string: {0}",
            new Object[] { aParsedString });
      }
      aParsedString.delete(0, index + 1);
      territory = getBuilder().parseUESURIPart(tmp);
    } else {
      territory = UESURIPart.UNDEFINED;
    }
    return territory;
  }

  private UESURIPart getUseCase(StringBuilder aParsedString) {
    UESURIPart useCase = null;
    String tmp;
    // The last "?" is used, so a "?" inside an earlier part does not split the use case.
    int index = aParsedString.lastIndexOf("?");
    if (index != -1) {
      tmp = aParsedString.substring(index + 1);
      aParsedString.delete(index, aParsedString.length() + 1);
      useCase = getBuilder().parseUESURIPart(tmp);
    } else {
      useCase = UESURIPart.UNDEFINED;
    }
    return useCase;
  }
  
  private String getAction(StringBuilder aParsedString){
    String action = null;
    int qs_index = aParsedString.lastIndexOf("?");
    if(qs_index == -1) {
      return null;
    } 
    
    // An action exists only when the last ":" lies after the last "?", e.g. "uc:act"; a ":" inside
    // the entity path alone never yields an action.
    int as_index = aParsedString.lastIndexOf(":");
    if (as_index != -1 && as_index >= qs_index) {
      action = aParsedString.substring(as_index + 1);
      aParsedString.delete(as_index, aParsedString.length() + 1);
    }
    return action;
  }

  private Map<String, Object> getParams(StringBuilder aParsedString) {
    Map<String, Object> result = new HashMap<String, Object>();
    // Everything after the first "&" is the parameter list, which runs to the end of what is left
    // once the fragment has been removed.
    int index = aParsedString.indexOf("&");
    String params;
    if (index != -1) {
      params = aParsedString.substring(index + 1);
      aParsedString.delete(index, aParsedString.length() + 1);

      // Each pair splits at its first "=", so "k=a=b" maps k to "a=b"; a repeated key keeps its
      // last value, and an empty pair such as the one produced by "&&" has no "=" and throws.
      String[] pairs = params.split("&");
      for (String pair : pairs) {
        index = pair.indexOf("=");
        if (index == -1) {
          throw new InvalidFormatRTException(
              InvalidFormatRTException.E05300.M02, "Each parameter of the "
                  + "UESURI must consist of a key "
                  + "and a value separated by {0}. The input string: {1}",
              new Object[] { "=", pair });
        }
        String key = pair.substring(0, index);
        String value = pair.substring(index + 1);

        result.put(key, value);
      }
    }

    return result;
  }

  private String getFragment(StringBuilder aParsedString) {
    String frag = null;
    int index = aParsedString.lastIndexOf("#");
    if (index != -1) {
      // A "#" that is directly followed by "{", or that is the final character, is not treated as
      // a fragment and stays in the string.
      if ((aParsedString.length() > index + 1)
          && !String.valueOf(aParsedString.charAt(index + 1)).equals("{")) {
        frag = aParsedString.substring(index + 1);
        aParsedString.delete(index, aParsedString.length() + 1);
      }
    }
    return frag;
  }

  private UESURIPart getAuthority(StringBuilder aParsedPart) {
    UESURIPart authority = null;
    String tmp;
    // The authority is everything before the first "@"; if there is no "@", it is UNDEFINED.
    int index = aParsedPart.indexOf("@");
    if (index != -1) {
      tmp = aParsedPart.substring(0, index);
      aParsedPart.delete(0, index + 1);
      authority = getBuilder().parseUESURIPart(tmp);
    } else {
      authority = UESURIPart.UNDEFINED;
    }
    return authority;
  }

  private String getScheme(StringBuilder aUri) {
    // Text before the first ":" is taken as the scheme and dropped, but it is not compared with
    // the supported schemes; input without any ":" is rejected.
    int index = aUri.indexOf(":");
    String scheme;
    if (index != -1) {
      scheme = aUri.substring(0, index);
      aUri.delete(0, index + 1);
      return scheme;
    }
    throw new InvalidFormatRTException(InvalidFormatRTException.E05300.M01,
        "The input string has no scheme part: {0}", new Object[] { aUri });
  }

  /** {@inheritDoc} */
  @Override
  public <T extends URI> UESURIPart resolveUriPart(String aUriPart,
      Class<T> aUriClass) throws InvalidFormatRTException {
    // A null part gives null rather than an exception.
    if (aUriPart != null) {
      UESURIBuilder builder = UESComponentFactory
          .getComponent(UESURIBuilder.class);
      return builder.parseUESURIPart(aUriPart);
    }
    return null;
  }

  /** {@inheritDoc} */
  @Override
  public <T extends URI> List<UESURIPart> resolveEntityPart(String aEntityPart,
      Class<T> aUriClass) throws InvalidFormatRTException {
    List<UESURIPart> result = new ArrayList<UESURIPart>();

    if (aEntityPart != null) {
      UESURIBuilder builder = UESComponentFactory
          .getComponent(UESURIBuilder.class);
      // Empty components between colons are passed to the part parser, but trailing empty ones are
      // dropped by split; a null entity string yields an empty list.
      String[] components = aEntityPart.split(":");
      for (String component : components) {
        result.add(builder.parseUESURIPart(component));
      }
    }
    return result;
  }

  /**
   * Double-checked lazy initialisation of the shared static builder; BUILDER is volatile.
   */
  private UESURIBuilder getBuilder() {
    // The second null check inside the lock stops two threads that both saw null from fetching the
    // component twice.
    if (BUILDER == null) {
      synchronized (BasicUESURIFormatter.class) {
        if (BUILDER == null) {
          BUILDER = UESComponentFactory.getComponent(UESURIBuilder.class);
        }
      }
    }
    return BUILDER;
  }

}
