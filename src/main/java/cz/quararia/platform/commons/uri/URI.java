package cz.quararia.platform.commons.uri;

/**
 * A URI of the platform: the type that the resolvers and formats are generic over.
 */
public interface URI {
}
