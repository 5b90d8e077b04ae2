package cz.quararia.platform.commons.uri;

/**
 * Evaluates the expressions of a UESURI and turns it into canonical and normalized form.
 */
public interface UESURIConvertor {

  /**
   * Tells whether the UESURI is canonical: no authority, no code and no immediate ({@code $})
   * expression in any part.
   *
   * @param aUri the UESURI
   * @return true when canonical; false for null
   */
  boolean isCanonical(UESURI aUri);

  /**
   * Makes the canonical form: the expressions evaluated (symbolic ones kept beside the id), the
   * authority dropped, every defined part identified by its id alone.
   *
   * @param aUri the UESURI
   * @return the canonical UESURI, or null for null
   */
  UESURI getCanonicalURI(UESURI aUri);

  /**
   * Replaces each expression with the value that the expression resolvers give.
   *
   * @param aUri the UESURI
   * @return the evaluated UESURI
   */
  UESURI getEvaluatedURI(UESURI aUri);

  /**
   * Tells whether no part holds an expression alone, without id or code.
   *
   * @param aUri the UESURI
   * @return true when evaluated; false for null
   */
  boolean isEvaluated(UESURI aUri);

  /**
   * Gives the normalized form of the UESURI.
   *
   * @param aUri the UESURI
   * @return the UESURI itself when normalized, or null for null
   * @throws InvalidFormatRTException as declared; a UESURI that is not normalized fails with
   *         UnsupportedOperationRTException E05103.M00
   */
  UESURI getNormalizedURI(UESURI aUri) throws InvalidFormatRTException;

  /**
   * Tells whether the UESURI is normalized: no authority, each defined part with both id and code
   * or with a symbolic ({@code #}) expression, and no immediate ({@code $}) expression.
   *
   * @param aUri the UESURI
   * @return true when normalized; false for null
   */
  boolean isNormalized(UESURI aUri);
}
