package cz.quararia.platform.commons.uri.internal;

import cz.quararia.platform.commons.uri.InvalidFormatRTException;
import cz.quararia.platform.commons.uri.UESURI;
import cz.quararia.platform.commons.uri.UESURIBuilder;
import cz.quararia.platform.commons.uri.UESURIBuilderImpl;
import cz.quararia.platform.commons.uri.UESURIConvertor;
import cz.quararia.platform.commons.uri.UESURIPart;
import cz.quararia.platform.commons.uri.spi.UESURIConvertorPlugin;
import cz.quararia.platform.commons.uri.spi.UESURIConvertorProvider;
import cz.quararia.platform.commons.uri.spi.UESURIExpressionResolver;
import cz.quararia.platform.container.UESComponentFactory;
import cz.quararia.platform.container.annotations.Inject;
import cz.quararia.platform.container.annotations.UESComponent;
import cz.quararia.platform.essentials.exception.UnsupportedOperationRTException;

import java.util.ArrayList;
import java.util.List;

/**
 * This is default implementation of {@link UESURIConvertor} interface.
 * {@link UESURIConvertorProvider} is used to evaluate territory canonical URI and
 * {@link UESURIConvertorPlugin} are used to evaluate canonical URIs of entities
 * representing concrete territories.
 */
@UESComponent
public class UESURIConvertorImpl implements UESURIConvertor {

  // items fetched at runtime
  @Inject
  private UESURIConvertorProvider provider;

  /**
   * Optional injections may stay null, so every use of plugins and resolvers checks for null
   * first.
   */
  @Inject(optional = true)
  private List<UESURIConvertorPlugin> plugins;

  @Inject(optional = true)
  private List<UESURIExpressionResolver> resolvers;

  /** counter of invocations of the method isCanonical */
  private static long isCount = 0;

  /** counter of invocations of the method getCanonicalURI */
  private static long getCount = 0;

  /** {@inheritDoc} */
  public boolean isCanonical(UESURI aUri) {
    // Static counters are shared by all instances and are incremented without synchronisation.
    isCount++;
    if (aUri == null)
      return false;

    UESURIBuilderImpl builder = (UESURIBuilderImpl) UESComponentFactory
        .getComponent(UESURIBuilder.class);

    // uri cannot be canonical if authority is defined
    builder.parseURI(aUri);
    List<UESURIPart> idList = builder.getUESURIPartList();

    // The part list starts with the authority; any defined authority makes the URI non-canonical.
    if (idList.remove(0).isDefined())
      return false;
    return containsNoCodeAndImmediateExpression(idList);
  }

  /** {@inheritDoc} */
  public UESURI getCanonicalURI(UESURI aUri) {
    getCount++;

    if (aUri == null)
      return null;

    // evaluation of all symbolic expressions
    UESURI uri = aUri;
    if (!isEvaluated(aUri)) {
      // Passing true keeps symbolic "#" expressions next to the resolved id and code.
      uri = getEvaluatedURI(uri, true);
    }

    UESURI canUri;
    // obtaining new  instance
    UESURIBuilderImpl builder = (UESURIBuilderImpl) UESComponentFactory
        .getComponent(UESURIBuilder.class);

    // normalization of uri (identification of elements)
    builder.parseURI(uri);

    // authority part replaced with undefined part
    builder.setAuthorityPart(UESURIPart.UNDEFINED);
    canUri = builder.toUESURI();

    // canonical territory part
    if (!isBuildFromID(builder.getUESURIPartList())) {
      // The provider supplies only the canonical territory id; the rest of the URI is re-parsed
      // from canUri with that id set.
      if (provider != null) {
        UESURI terrCanUri = provider.getCanonicalTerritoryURI(canUri);
        builder = (UESURIBuilderImpl) UESComponentFactory
            .getComponent(UESURIBuilder.class);
        builder.parseURI(canUri);
        builder.setTerritoryId(terrCanUri.getTerritoryId());
      }

    }

    // if the uri is still not built from ids the plugins are used to complete
    // it
    if (!isBuildFromID(builder.getUESURIPartList())) {
      if (plugins != null) {
        // Plugins run in injection order, each receiving the previous result, and the loop stops
        // at the first result whose defined parts all carry an id.
        for (UESURIConvertorPlugin plugin : plugins) {
          canUri = plugin.getCanonicalURI(builder.toUESURI());
          builder = (UESURIBuilderImpl) UESComponentFactory
              .getComponent(UESURIBuilder.class);
          builder.parseURI(canUri);
          if (isBuildFromID(builder.getUESURIPartList()))
            break;
        }
      }
    }

    // check defined parts
    List<UESURIPart> parts = builder.getUESURIPartList();
    if (!isBuildFromID(parts)) {
      throw new UnsupportedOperationRTException(
          UnsupportedOperationRTException.E05103.M00,
          "Cannot create canonical UESURI from the UESURI \"{0}\" because "
              + "some part of the UESURI contains code only.",
          new Object[] { canUri });
    }

    // rebuild uri
    parts.remove(0);
    builder.setAuthority(null);
    // clear code
    UESURIPart terrPart = parts.remove(0);
    // Codes are cleared from territory and use case so the canonical form is id-based, while
    // expressions are kept.
    builder.setTerritoryPart(builder.createUESURIPart(terrPart.getId(), null,
        terrPart.getExpression()));
    builder.setTerritoryCode(null);

    // create use case
    UESURIPart ucPart = parts.remove(parts.size() - 1);
    builder.setUseCasePart(builder.createUESURIPart(ucPart.getId(), null,
        ucPart.getExpression()));

    // create entity
    builder.setEntityPart(createEntityPartFromId(parts));

    // set action
    builder.setAction(uri.getAction());
    
    // set fragment
    builder.setFragment(uri.getFragment());

    return builder.toUESURI();
  }

  /** {@inheritDoc} */
  public UESURI getEvaluatedURI(UESURI aUri) {
    return getEvaluatedURI(aUri, false);
  }

  /** {@inheritDoc} */
  public boolean isEvaluated(UESURI aUri) {
    if (aUri == null) {
      return false;
    }
    UESURIBuilderImpl builder = (UESURIBuilderImpl) UESComponentFactory
        .getComponent(UESURIBuilder.class);
    builder.parseURI(aUri);
    for (UESURIPart part : builder.getUESURIPartList()) {
      // check undefined expression
      if ((part.getExpression() != null) && (part.getId() == null)
          && (part.getCode() == null)) {
        return false;
      }
    }
    return true;
  }

  private UESURI getEvaluatedURI(UESURI aUri, boolean aKeepExpressions) {
    // With no resolvers the input, including null, is returned unchanged.
    if ((resolvers == null) || (resolvers.size() == 0) ) {
      return aUri;
    }
    if (aUri == null) {
      return null;
    }

    // normalization
    UESURIBuilderImpl builder = (UESURIBuilderImpl) UESComponentFactory
        .getComponent(UESURIBuilder.class);
    builder.parseURI(aUri);
    List<UESURIPart> list = builder.getUESURIPartList();

    List<UESURIPart> result = new ArrayList<UESURIPart>();
    String value;
    String tmp;

    // replacing for each expression
    for (UESURIPart part : list) {
      if (part.getExpression() != null) {
        // replacing with all resolvers
        value = null;
        // The first resolver whose result differs from the expression wins; a resolver returning
        // null would throw here.
        for (UESURIExpressionResolver resolver : resolvers) {
          tmp = resolver.resolve(part.getExpression());
          if (!tmp.equals(part.getExpression())) {
            value = tmp;
            break;
          }
        }

        // For "#" expressions in keep mode the resolved id and code are stored together with the
        // original expression; otherwise the resolved text is parsed on its own.
        if ((value != null) && (part.getExpression().startsWith("#"))
            && aKeepExpressions) {
          // create new part with id, code and symbolic expression
          UESURIPart tmpPart = builder.parseUESURIPart(value);
          result.add(builder.createUESURIPart(tmpPart.getId(),
              tmpPart.getCode(), part.getExpression()));
        } else if (value != null) {
          // create part with id or code or expression (depends on identifiable
          // parser)
          result.add(builder.parseUESURIPart(value));
        } else {
          // retain old part
          result.add(part);
        }
      } else {
        // retain old part
        result.add(part);
      }
    }

    // rebuild uri
    builder.setAuthorityPart(result.remove(0));
    builder.setTerritoryPart(result.remove(0));
    // use case
    builder.setUseCasePart(result.remove(result.size() - 1));
    // rest of the uri (entity)
    builder.setEntityPartList(result);

    return builder.toUESURI();
  }

  private String createEntityPartFromId(List<UESURIPart> aIDList) {
    UESURIBuilderImpl builder = (UESURIBuilderImpl) UESComponentFactory
        .getComponent(UESURIBuilder.class);
    StringBuilder result = new StringBuilder();
    if ((aIDList == null) || (aIDList.size() == 0)) {
      return result.toString();
    }

    // The first entity part keeps only its id; later parts also keep their expression.
    result.append(builder.createUESURIPart(aIDList.get(0).getId(), null));
    for (int i = 1; i < aIDList.size(); i++) {
      UESURIPart id = aIDList.get(i);
      id = builder.createUESURIPart(id.getId(), null, id.getExpression());
      result.append(":").append(id);

    }
    return result.toString();
  }

  /**
   * Null and empty strings both count as no value.
   */
  private boolean containsValue(String aString) {
    return aString != null && !aString.isEmpty();

  }

  /**
   * Checks if all defined URI parts contain an id.
   */
  private boolean isBuildFromID(List<UESURIPart> aIDList) {
    for (UESURIPart item : aIDList) {
      // Undefined parts are skipped, so a URI of only undefined parts counts as built from ids.
      if (item.isDefined() && !containsValue(item.getId())) {
        return false;
      }
    }
    return true;
  }

  /**
   * Checks if the URI pars contains no code(node). Expression is not allowed as
   * well (except symbolic expression).
   * 
   */
  private boolean containsNoCodeAndImmediateExpression(List<UESURIPart> aIDList) {
    for (UESURIPart id : aIDList) {
      // Any code, or any "$" expression, disqualifies; "#" expressions are allowed.
      if (containsValue(id.getCode())
          || (containsValue(id.getExpression()) && id.getExpression()
              .startsWith("$"))) {
        return false;
      }
    }
    return true;
  }

  /** counter of invocations of the method getCanonicalURI */
  static long getGetCanonicalInvocationCount() {
    return getCount;
  }

  /** counter of invocations of the method isCanonical */
  static long getIsCanonicalInvocationCount() {
    return isCount;
  }
  
  public UESURI getNormalizedURI(UESURI uri) throws InvalidFormatRTException {
    if (uri == null)
      return null;
    
    if (isNormalized(uri)) {
      return uri;
    } else {
      throw new UnsupportedOperationRTException(
          UnsupportedOperationRTException.E05103.M00,
          "Cannot create normalized UESURI from the UESURI \"{0}\" because "
              + "this uri is not supported in this version of ues platform normalizer.",
          new Object[] { uri });
    }
  }

  public boolean isNormalized(UESURI uri) {
    if (uri == null) {
      return false;
    }
    UESURIBuilderImpl builder = (UESURIBuilderImpl) UESComponentFactory
        .getComponent(UESURIBuilder.class);
    builder.parseURI(uri);
    List<UESURIPart> parts = builder.getUESURIPartList();

    // uri with defined authority is not normalized
    if (parts.remove(0).isDefined())
      return false;
    
    for (UESURIPart part : parts) {
      // defined part without expression needs both id and code
      if (part.isDefined()
          && (part.getExpression() == null)
          && (part.getId() == null || part.getId().isEmpty() || part.getCode() == null || part
              .getCode().isEmpty())) {
        return false;
      }
      // "$" expressions make the URI non-normalized even when id and code are present.
      if(part.getExpression() != null && part.getExpression().startsWith("$")) {
        return false;
      }
    }
    return true;
  }

}
