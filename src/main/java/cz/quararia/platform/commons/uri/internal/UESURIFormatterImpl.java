package cz.quararia.platform.commons.uri.internal;

import cz.quararia.platform.commons.uri.InsufficientUESURIRTException;
import cz.quararia.platform.commons.uri.UESURI;
import cz.quararia.platform.commons.uri.UESURIBuilder;
import cz.quararia.platform.commons.uri.UESURIBuilderImpl;
import cz.quararia.platform.commons.uri.UESURIFormatter;
import cz.quararia.platform.commons.uri.UESURIPart;
import cz.quararia.platform.container.UESComponentFactory;
import cz.quararia.platform.container.annotations.UESComponent;
import cz.quararia.platform.essentials.exception.UnsupportedOperationRTException;

import java.util.List;

/**
 * The class provides a code based form of UESURI different from standard UESURI
 * version produced by toString() method. The standard version is another
 * formatting which produce entire builded UESURI including id, code, expression
 * and also authority part. In fact formatted version contains only single
 * territory code and or entity path. Authority part and use case part are not
 * included in formatted version.
 */
@UESComponent
public class UESURIFormatterImpl implements UESURIFormatter {

  /** {@inheritDoc} */
  public String format(UESURI aUri) throws InsufficientUESURIRTException {
    if (aUri == null)
      return null;

    UESURIBuilder builder = UESComponentFactory
        .getComponent(UESURIBuilder.class);
    // normalization of uri (identification of elements)
    builder.parseURI(aUri.toString());
    List<UESURIPart> parts = ((UESURIBuilderImpl) builder).getUESURIPartList();
    // removing authority part
    parts.remove(0);
    // removing use case part
    parts.remove(parts.size() - 1);

    // check if all defined parts contains code or expression (otherwise cannot
    // create best form)
    if (!containAllPartsCodeOrExpression(parts)) {
      // Past this check at least one part is defined, so the output below is not empty.
      throw new UnsupportedOperationRTException(
          UnsupportedOperationRTException.E05103.M00,
          "Cannot create human-readable form of UESURI because the UESURI doesn''t contain code "
              + "or expression either in territory part or in some component of entity part."
              + " The UESURI: {0}", new Object[] { aUri });
    }

    StringBuilder result = new StringBuilder();
    for (UESURIPart id : parts) {
      if ((id != null) && id.isDefined()) {
        // expression is preferred, otherwise code is used
        result.append(
            id.getExpression() != null ? id.getExpression() : id.getCode())
            .append(":");
      }
    }
    // removing last ":" sign
    result.deleteCharAt(result.length() - 1);
    return result.toString();
  }

  /**
   * Method checks if all expressed territory or/and entity URI parts contains
   * code or expression. If true is returned best form can be created (cold be
   * used in method <code>format</code> ).
   * 
   * @param aParts all expressed parts of URI without authority part and use
   *                case part
   * @return true if best form can be created otherwise false
   */
  private boolean containAllPartsCodeOrExpression(List<UESURIPart> aParts) {
    // if all included parts contain code or expression
    UESURIPart id;
    boolean result = true;
    int i = 0;
    // Stops at the first defined part lacking both code and expression, or at the first undefined
    // part, which may not be the first and after which no defined part may follow.
    while (result && i < aParts.size()) {
      // test if code or expression exists
      id = aParts.get(i);
      if (id != null && id.isDefined()) {
        result = (id.getCode() != null) || (id.getExpression() != null);
        i++;
      } else {
        // some part must be defined and all URI parts next to undefined part must be undefined
        return i > 0 && areFollowingPartsEmpty(aParts, i + 1);
      }
    }
    return result;
  }

  /**
   * Checks if all parts from <code>index</code> are undefined.
   * 
   * Undefined means that part is not defined or part is null
   * 
   * @param aIdList tested list
   * @param aIndex starting position of checking
   * @return if the all of the following URI parts are undefined
   */
  private boolean areFollowingPartsEmpty(List<UESURIPart> aIdList, int aIndex) {
    // Null entries count as undefined.
    for (int i = aIndex; i < aIdList.size(); i++) {
      UESURIPart part = aIdList.get(i);
      if (part != null && part.isDefined())
        return false;
    }
    return true;
  }
}
