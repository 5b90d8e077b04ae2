package cz.quararia.platform.commons.uri.spi;

import cz.quararia.platform.commons.uri.InvalidFormatRTException;
import cz.quararia.platform.commons.uri.URI;
import cz.quararia.platform.commons.uri.UESURIPart;
import cz.quararia.platform.commons.uri.UnsupportedResultTypeRTException;

import java.util.List;

/**
 * The string form of the URIs of some schemes. The resolver registers each format found on the
 * class path for each of its schemes.
 */
public interface UESURIFormat {

  /**
   * Gives the URI class that this format resolves strings into.
   *
   * @return the URI class
   */
  Class<? extends URI> getSupportedClass();

  /**
   * Gives the schemes of this format.
   *
   * @return the lower-case schemes, e.g. {@code ues}
   */
  List<String> getSupportedSchemes();

  /**
   * Resolves a URI string.
   *
   * @param aUri the URI string
   * @param aUriClass the asked class
   * @return the URI
   * @throws InvalidFormatRTException when the string has a wrong format
   * @throws UnsupportedResultTypeRTException when the asked class is not supported
   */
  <T extends URI> T resolve(String aUri, Class<T> aUriClass)
      throws InvalidFormatRTException, UnsupportedResultTypeRTException;

  /**
   * Resolves the text of one part.
   *
   * @param aUriPart the text of the part
   * @param aUriClass the class of the URI the part belongs to
   * @return the part
   * @throws InvalidFormatRTException when the text has a wrong format
   */
  <T extends URI> UESURIPart resolveUriPart(String aUriPart, Class<T> aUriClass)
      throws InvalidFormatRTException;

  /**
   * Resolves an entity path, its parts separated by {@code :}.
   *
   * @param aEntityPart the entity path
   * @param aUriClass the class of the URI the path belongs to
   * @return the entity parts in order
   * @throws InvalidFormatRTException when the text has a wrong format
   */
  <T extends URI> List<UESURIPart> resolveEntityPart(String aEntityPart, Class<T> aUriClass)
      throws InvalidFormatRTException;
}
