package cz.quararia.platform.commons.uri;

/**
 * One part of a UESURI (authority, territory, an entity or the use case): an optional code, id
 * and expression, printed as {@code code(id)expression}, e.g. {@code Home(9)#{home}}. Parts are
 * made by {@link UESURIBuilderImpl}.
 */
public final class UESURIPart {

  /** The part with neither id, code nor expression. */
  public static final UESURIPart UNDEFINED = new UESURIPart(null, null, null);

  private final String id;

  private final String code;

  private final String expression;

  /**
   * Package-private; code outside the package gets its parts from UESURIBuilderImpl.
   */
  UESURIPart(String aId, String aCode, String aExpression) {
    id = aId;
    code = aCode;
    expression = aExpression;
  }

  /** @return true when the part has an id, a code or an expression */
  public boolean isDefined() {
    // A part made with every field null is undefined too, but is not the UNDEFINED instance, so
    // test with this method rather than ==.
    return id != null || code != null || expression != null;
  }

  public String getId() {
    return id;
  }

  public String getCode() {
    return code;
  }

  /** @return the expression with its {@code #{} or {@code ${} start, or null */
  public String getExpression() {
    return expression;
  }

  /** The part's text, as it is parsed. */
  @Override
  public String toString() {
    // The order is code, id, expression, matching parseUESURIPart, so the printed text parses back
    // to the same part.
    StringBuilder result = new StringBuilder();
    if (code != null) {
      result.append(code);
    }
    if (id != null) {
      result.append("(").append(id).append(")");
    }
    if (expression != null) {
      result.append(expression);
    }
    return result.toString();
  }
}
