package cz.quararia.platform.commons.uri;

/**
 * Thrown when a UESURI lacks what an operation needs.
 */
public class InsufficientUESURIRTException extends RuntimeException {

  /**
   * Fixed serialization version, since RuntimeException is Serializable.
   */
  private static final long serialVersionUID = 1L;
}
