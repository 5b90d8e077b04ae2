/*
 * Checks evaluation, the canonical form and the normalized form of UESURIs. It runs the convertor
 * taken from the container against strings resolved through the container's resolver. The nested
 * classes are the spi components the convertor calls, and each one answers from a fixed map: CZ is
 * 1, Prague 7, Home 9, view 3, Bob 5, and Brno 8 from the second plugin only. To rewrite a UESURI,
 * each component loads it into a fresh builder with the builder helper and changes its parts
 * there.
 */
package cz.quararia.platform.commons.uri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cz.quararia.platform.commons.uri.spi.UESURIConvertorPlugin;
import cz.quararia.platform.commons.uri.spi.UESURIConvertorProvider;
import cz.quararia.platform.commons.uri.spi.UESURIExpressionResolver;
import cz.quararia.platform.commons.uri.spi.UESURIResolver;
import cz.quararia.platform.container.UESComponentFactory;
import cz.quararia.platform.essentials.exception.UnsupportedOperationRTException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Evaluation, canonical and normalized form, through the spi components below, which
 * src/test/resources registers as a caller of the library does.
 */
public class UESURIConvertorTest {

  private final UESURIConvertor convertor = UESComponentFactory.getComponent(UESURIConvertor.class);

  private static UESURI resolve(String aUri) {
    return UESComponentFactory.getComponent(UESURIResolver.class).resolve(aUri, UESURI.class);
  }

  /**
   * The cast is needed because only UESURIBuilderImpl offers parseURI(UESURI), getUESURIPartList
   * and setTerritoryId. If the container gave another implementation, the cast would throw
   * ClassCastException.
   */
  private static UESURIBuilderImpl builder(UESURI aUri) {
    UESURIBuilderImpl builder = (UESURIBuilderImpl) UESComponentFactory
        .getComponent(UESURIBuilder.class);
    builder.parseURI(aUri);
    return builder;
  }

  @Test
  public void evaluatesExpressions() {
    UESURI uri = resolve("ues:CZ:#{home}:${user}");
    assertFalse(convertor.isEvaluated(uri));
    UESURI evaluated = convertor.getEvaluatedURI(uri);
    // ExpressionResolver maps "#{home}" to "Home(9)" and "${user}" to "Bob", and these texts
    // replace the expressions in the entity path.
    assertEquals("ues:CZ:Home(9):Bob", evaluated.toString());
    assertTrue(convertor.isEvaluated(evaluated));
  }

  @Test
  public void makesTheCanonicalForm() {
    UESURI uri = resolve("ues:admin@CZ:Prague:#{home}?view:edit#top");
    UESURI canonical = convertor.getCanonicalURI(uri);
    // Traced: the authority admin is dropped, and CZ becomes (1) through the Provider. Prague
    // becomes (7), and "#{home}" evaluates to Home(9), so the code goes and the symbolic
    // expression stays beside id 9. The use case view becomes (3), while the action edit and the
    // fragment top are kept.
    assertEquals("ues:(1):(7):(9)#{home}?(3):edit#top", canonical.toString());
    assertTrue(convertor.isCanonical(canonical));
    assertFalse(convertor.isCanonical(uri));
  }

  @Test
  public void tellsAndKeepsTheNormalizedForm() {
    UESURI uri = resolve("ues:CZ(1):#{home}");
    assertTrue(convertor.isNormalized(resolve("ues:CZ(1):Prague(7)")));
    assertTrue(convertor.isNormalized(uri));
    assertSame(uri, convertor.getNormalizedURI(uri));
    // In order, these fail for three reasons: codes without ids, an immediate expression, and an
    // authority.
    for (String other : new String[] { "ues:CZ:Prague", "ues:CZ(1):${user}", "ues:a@CZ(1):" }) {
      assertFalse(other, convertor.isNormalized(resolve(other)));
    }
    try {
      convertor.getNormalizedURI(resolve("ues:CZ:Prague"));
      fail();
    } catch (UnsupportedOperationRTException e) {
      assertTrue(e.getMessage().startsWith("E05103.M00"));
    }
  }

  @Test
  public void pluginsRunInOrderUntilEveryPartHasAnId() {
    // the second plugin alone knows Brno, and would give Prague another id
    assertEquals("ues:(1):(8)", convertor.getCanonicalURI(resolve("ues:CZ:Brno")).toString());
    assertEquals("ues:(1):(7)", convertor.getCanonicalURI(resolve("ues:CZ:Prague")).toString());
    try {
      // No map holds "Unknown", so the entity part still has no id after every plugin has run, and
      // the canonical form cannot be made.
      convertor.getCanonicalURI(resolve("ues:CZ:Unknown"));
      fail();
    } catch (UnsupportedOperationRTException e) {
      assertTrue(e.getMessage().startsWith("E05103.M00"));
    }
  }

  @Test
  public void symbolicExpressionsStayWhereImmediateOnesGo() {
    // "${user}" evaluates to Bob, which then gets id 5, so no immediate expression is left.
    // "#{home}" keeps its expression beside id 9.
    assertEquals("ues:(1):(7):(5):(9)#{home}",
        convertor.getCanonicalURI(resolve("ues:CZ:Prague:${user}:#{home}")).toString());
    assertTrue(convertor.isCanonical(resolve("ues:(1):(9)#{home}")));
    assertFalse(convertor.isCanonical(resolve("ues:(1):(9)${user}")));
  }

  /** Sets the territory id from the territory code. */
  public static class Provider implements UESURIConvertorProvider {

    private static final Map<String, String> IDS = Map.of("CZ", "1");

    public UESURI getCanonicalTerritoryURI(UESURI aUri) {
      UESURIBuilderImpl builder = builder(aUri);
      // Index 1 is the territory. A code the map does not hold gives a null id, which
      // setTerritoryId stores as it is.
      builder.setTerritoryId(IDS.get(builder.getUESURIPartList().get(1).getCode()));
      return builder.toUESURI();
    }
  }

  /** Sets the id of each entity and use-case part whose code it knows. */
  public static class Plugin implements UESURIConvertorPlugin {

    private final Map<String, String> ids;

    public Plugin() {
      this(Map.of("Prague", "7", "Home", "9", "view", "3", "Bob", "5"));
    }

    Plugin(Map<String, String> aIds) {
      ids = aIds;
    }

    public UESURI getCanonicalURI(UESURI aUri) {
      UESURIBuilderImpl builder = builder(aUri);
      List<UESURIPart> parts = builder.getUESURIPartList();
      List<UESURIPart> result = new ArrayList<UESURIPart>();
      // Skipping indexes 0 and 1 leaves the entity parts followed by the use case, so the use case
      // gets an id the same way the entity parts do.
      for (UESURIPart part : parts.subList(2, parts.size())) {
        // The null check is needed because a map made by Map.of throws NullPointerException on a
        // null key. A part without a code, such as "(7)", is kept unchanged.
        String id = part.getCode() == null ? null : ids.get(part.getCode());
        result.add(id == null ? part
            : builder.createUESURIPart(id, part.getCode(), part.getExpression()));
      }
      // The use case is always the last element, so removing it first leaves only the entity parts
      // for setEntityPartList.
      builder.setUseCasePart(result.remove(result.size() - 1));
      builder.setEntityPartList(result);
      return builder.toUESURI();
    }
  }

  /** Registered after {@link Plugin}. */
  public static class SecondPlugin extends Plugin {

    public SecondPlugin() {
      // Prague maps to 70 here, but the canonical test still expects (7) for Prague, as set by the
      // plugin that runs first.
      super(Map.of("Brno", "8", "Prague", "70"));
    }
  }

  /** Gives {@code Home(9)} for {@code #{home}} and {@code Bob} for {@code ${user}}. */
  public static class ExpressionResolver implements UESURIExpressionResolver {

    private static final Map<String, String> VALUES = Map.of("#{home}", "Home(9)", "${user}", "Bob");

    public String resolve(String aExpression) {
      String value = VALUES.get(aExpression);
      // An unknown expression comes back unchanged, which the spi contract allows.
      return value == null ? aExpression : value;
    }
  }
}
