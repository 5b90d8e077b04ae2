package cz.quararia.platform.commons.uri;

import java.util.List;
import java.util.Map;

/**
 * Builds a {@link UESURI} part by part. Get a new one from the container for each UESURI.
 */
public interface UESURIBuilder {

  /**
   * Parses the text of one part: {@code [code][(id)][expression]}, where an expression starts at
   * {@code #{} or {@code ${} and runs to the end.
   *
   * @param aUriPart the text of the part
   * @return the part; {@link UESURIPart#UNDEFINED} for empty text or null
   */
  UESURIPart parseUESURIPart(String aUriPart);

  /**
   * Sets the entity path.
   *
   * @param aEntityPartList the entity parts in order
   */
  void setEntityPartList(List<UESURIPart> aEntityPartList);

  /**
   * Sets the action of the use case.
   *
   * @param aAction the action, or null for none
   */
  void setAction(String aAction);

  /**
   * Sets the parameters.
   *
   * @param aParameters the parameters by key
   */
  void setParameters(Map<String, Object> aParameters);

  /**
   * Sets the fragment.
   *
   * @param aFragment the fragment, or null for none
   */
  void setFragment(String aFragment);

  /**
   * Makes a UESURI of the parts set so far; the builder stays usable.
   *
   * @return the UESURI
   */
  UESURI toUESURI();

  /**
   * Loads every part of a UESURI string.
   *
   * @param aUri the UESURI string
   * @throws InvalidFormatRTException when the string cannot be resolved
   */
  void parseURI(String aUri) throws InvalidFormatRTException;
}
