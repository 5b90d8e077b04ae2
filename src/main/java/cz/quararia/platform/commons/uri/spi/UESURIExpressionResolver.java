package cz.quararia.platform.commons.uri.spi;

/**
 * Evaluates the expressions of UESURI parts. The library's caller implements it (e.g. with a
 * session's values) and registers it as a component.
 */
public interface UESURIExpressionResolver {

  /**
   * Evaluates an expression.
   *
   * @param aExpression the expression, with its {@code #{} or {@code ${} start
   * @return the text of a part, e.g. {@code Home(9)}, or the expression itself when unknown
   */
  String resolve(String aExpression);
}
