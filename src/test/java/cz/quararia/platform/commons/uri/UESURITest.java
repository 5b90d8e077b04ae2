/*
 * Checks resolving UESURI strings and printing them back through toString. It also covers the
 * error codes for bad strings, the human-readable formatter and the resolver's scheme registry.
 * Every test goes through the resolver from the container. FULL sets every part, so a single
 * string checks the whole round trip.
 */
package cz.quararia.platform.commons.uri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cz.quararia.platform.commons.uri.internal.BasicUESURIFormatter;
import cz.quararia.platform.commons.uri.internal.UESURIResolverImpl;
import cz.quararia.platform.commons.uri.spi.UESURIFormat;
import cz.quararia.platform.commons.uri.spi.UESURIResolver;
import cz.quararia.platform.container.UESComponentFactory;
import cz.quararia.platform.essentials.exception.UnsupportedOperationRTException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Resolving, printing and formatting UESURIs, and the registry of formats.
 */
public class UESURITest {

  private static final String FULL = "ues:admin@CZ(1):Prague(7):#{home}?view(3):edit&lang=cs#top";

  /** A URI class that no format serves. */
  private interface OtherURI extends URI {
  }

  private final UESURIResolver resolver = UESComponentFactory.getComponent(UESURIResolver.class);

  private UESURI resolve(String aUri) {
    return resolver.resolve(aUri, UESURI.class);
  }

  @Test
  public void resolvesEveryPartAndPrintsThemBack() {
    // FULL.substring(3) drops the scheme "ues". The scheme is then given as "UES" with spaces
    // around the string, to show that the string is trimmed and the scheme is read without regard
    // to case.
    UESURI uri = resolve("  UES" + FULL.substring(3) + " ");
    assertEquals("1", uri.getTerritoryId());
    assertEquals("edit", uri.getAction());
    assertEquals("top", uri.getFragment());
    assertEquals(FULL, uri.toString());
    assertEquals(FULL, new BasicUESURIFormatter().format(uri));
  }

  @Test
  public void resolvesOnePartAndAnEntityPath() {
    UESURIPart part = resolver.resolveUriPart(" Home(9)#{home}", UESURI.class);
    assertEquals("Home", part.getCode());
    assertEquals("9", part.getId());
    assertEquals("#{home}", part.getExpression());
    // "(7)" has an id and no code, so the part at index 1 has a null code.
    List<UESURIPart> parts = resolver.resolveEntityPart("Prague:(7):${user}", UESURI.class);
    assertEquals(3, parts.size());
    assertEquals("Prague", parts.get(0).getCode());
    assertEquals("7", parts.get(1).getId());
    assertNull(parts.get(1).getCode());
    assertEquals("${user}", parts.get(2).getExpression());
  }

  @Test
  public void builtUriPrintsInTheResolvedForm() {
    UESURIBuilder builder = UESComponentFactory.getComponent(UESURIBuilder.class);
    builder.setEntityPartList(Arrays.asList(builder.parseUESURIPart("Prague(7)"),
        builder.parseUESURIPart("#{home}")));
    builder.setAction("edit");
    builder.setParameters(Collections.<String, Object>singletonMap("lang", "cs"));
    builder.setFragment("top");
    String printed = builder.toUESURI().toString();
    // The territory is undefined, so it prints as empty text between "ues:" and ":". The action
    // forces "?" in front of an empty use case.
    assertEquals("ues::Prague(7):#{home}?:edit&lang=cs#top", printed);
    assertEquals(printed, resolve(printed).toString());
  }

  @Test
  public void partsAreCutInTheirOrder() {
    // "#{" is an expression, a later "#" the fragment
    assertNull(resolve("ues:CZ:#{home}").getFragment());
    assertEquals("ues:CZ:#{home}#top", resolve("ues:CZ:#{home}#top").toString());
    // parameters run from the first "&"; only the first "=" splits a pair
    UESURI uri = resolve("ues:CZ:Prague&a=1?view:edit&b=x=y");
    assertNull(uri.getAction());
    assertTrue(uri.toString().startsWith("ues:CZ:Prague&"));
    assertTrue(uri.toString().contains("&a=1?view:edit"));
    assertTrue(uri.toString().contains("&b=x=y"));
    // an action only after "?"
    assertNull(resolve("ues:CZ:Prague:edit").getAction());
    assertEquals("edit", resolve("ues:CZ:Prague?:edit").getAction());
    // a leading ":" or no ":" after the territory leaves the territory empty
    assertEquals("ues::Prague", resolve("ues::Prague").toString());
    // With no ":" after it, CZ is read as an entity part, and the territory prints as empty.
    assertEquals("ues::CZ", resolve("ues:CZ").toString());
  }

  @Test
  public void wrongStringsFailWithTheirCode() {
    // The codes, in order: a null string, no scheme, a parameter "b" without "=", an unknown
    // scheme, and a class that no format serves.
    assertFails(null, UESURI.class, "E05300.M00");
    assertFails("nocolon", UESURI.class, "E05300.M01");
    assertFails("ues:CZ:Prague&a=1&b", UESURI.class, "E05300.M02");
    assertFails("unknown:CZ:Prague", UESURI.class, "E05300.M04");
    assertFails("ues:CZ:Prague", OtherURI.class, "E05300.M04");
    try {
      resolver.resolveUriPart(null, UESURI.class);
      fail();
    } catch (InvalidFormatRTException e) {
      assertTrue(e.getMessage().startsWith("E05300.M00"));
    }
  }

  private void assertFails(String aUri, Class<? extends URI> aUriClass, String aCode) {
    try {
      resolver.resolve(aUri, aUriClass);
      // fail throws AssertionError, which the catch below does not catch, so a string that
      // resolves makes the test fail.
      fail(aUri);
    } catch (InvalidFormatRTException e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith(aCode));
    }
  }

  @Test
  public void registryTakesOnlyTheSameOrAMoreSpecificClass() {
    // This format serves the base URI class, so it cannot serve a request for UESURI.
    UESURIFormat anyUri = new BasicUESURIFormatter() {
      @Override
      public Class<? extends URI> getSupportedClass() {
        return URI.class;
      }
    };
    // Registering under "Reg" and then querying "reg" and "REG" shows that scheme names are
    // matched without regard to case.
    UESURIResolverImpl.addURIFormatter("Reg", anyUri);
    assertTrue(UESURIResolverImpl.isSupported("reg:CZ:", URI.class));
    assertFalse(UESURIResolverImpl.isSupported("REG:CZ:", UESURI.class));
    UESURIResolverImpl.addURIFormatter("reg", new BasicUESURIFormatter());
    // Re-adding the URI.class format after the UESURI one does not take UESURI support away, as
    // the next assertion shows.
    UESURIResolverImpl.addURIFormatter("reg", anyUri);
    assertTrue(UESURIResolverImpl.isSupported("reg:CZ:", UESURI.class));
    // A string with the Reg scheme resolves through the UESURI format and prints with the ues
    // scheme.
    assertEquals("ues:CZ:Prague", resolve("Reg:CZ:Prague").toString());
  }

  @Test
  public void formatsTheHumanReadableForm() {
    UESURIFormatter formatter = UESComponentFactory.getComponent(UESURIFormatter.class);
    // The authority, ids, use case, action, parameters and fragment are all left out, and each
    // remaining part prints by its code or its expression.
    assertEquals("CZ:Prague:#{home}", formatter.format(resolve(FULL)));
    // a defined part with neither code nor expression, a defined part after an undefined one, or
    // no territory or entity part defined
    for (String uri : new String[] { "ues:(1):(7)", "ues:CZ:(7)", "ues::Prague",
        "ues:admin@:?view" }) {
      // Matching the cases above: "(1)" and "(7)" are parts with ids only. "ues::Prague" has an
      // undefined territory before a defined part. "admin@:?view" defines no territory and no
      // entity part.
      try {
        formatter.format(resolve(uri));
        fail(uri);
      } catch (UnsupportedOperationRTException e) {
        assertTrue(e.getMessage().startsWith("E05103.M00"));
      }
    }
  }
}
