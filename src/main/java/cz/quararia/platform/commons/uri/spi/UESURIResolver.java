package cz.quararia.platform.commons.uri.spi;

import cz.quararia.platform.commons.uri.InvalidFormatRTException;
import cz.quararia.platform.commons.uri.URI;
import cz.quararia.platform.commons.uri.UESURIPart;

import java.util.List;

/**
 * Resolves URI strings through the format registered for their scheme.
 */
public interface UESURIResolver {

  /**
   * Resolves a URI string; its scheme is case-insensitive and the string is trimmed.
   *
   * @param aUri the URI string
   * @param aUriClass the asked class
   * @return the URI
   * @throws InvalidFormatRTException when the string is null, has a wrong format, or no format
   *         serves its scheme and the asked class
   */
  <T extends URI> T resolve(String aUri, Class<T> aUriClass) throws InvalidFormatRTException;

  /**
   * Resolves the text of one part.
   *
   * @param aUriPart the text of the part
   * @param aUriClass the class of the URI the part belongs to
   * @return the part
   * @throws InvalidFormatRTException when the text is null or cannot be resolved
   */
  <T extends URI> UESURIPart resolveUriPart(String aUriPart, Class<T> aUriClass)
      throws InvalidFormatRTException;

  /**
   * Resolves an entity path, its parts separated by {@code :}.
   *
   * @param aEntityPart the entity path
   * @param aUriClass the class of the URI the path belongs to
   * @return the entity parts in order
   * @throws InvalidFormatRTException when the text is null or cannot be resolved
   */
  <T extends URI> List<UESURIPart> resolveEntityPart(String aEntityPart, Class<T> aUriClass)
      throws InvalidFormatRTException;
}
