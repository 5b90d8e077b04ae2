/*
 * Routes URI strings to format providers kept in a static map keyed by lower-cased scheme, which
 * every instance shares. Providers injected by the container are registered after construction,
 * and addURIFormatter can register more directly. Each resolve method first makes sure
 * registration has run, asking the component factory for this class if the flag is still false.
 * resolve extracts the scheme before the first colon, looks up its provider, checks that the
 * requested class accepts the provider's output, and delegates. resolveUriPart and
 * resolveEntityPart always use the "ues" provider instead of reading a scheme.
 */
package cz.quararia.platform.commons.uri.internal;

import cz.quararia.platform.commons.uri.InvalidFormatRTException;
import cz.quararia.platform.commons.uri.UESURIPart;
import cz.quararia.platform.commons.uri.URI;
import cz.quararia.platform.commons.uri.spi.UESURIFormat;
import cz.quararia.platform.commons.uri.spi.UESURIResolver;
import cz.quararia.platform.container.UESComponentFactory;
import cz.quararia.platform.container.annotations.UESComponent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

@UESComponent
public class UESURIResolverImpl implements UESURIResolver {

    /**
     * Static and concurrent, so the registrations made by the container-built instance are seen by
     * the static helpers and by callers on any thread.
     */
    private static Map<String, UESURIFormat> providers = new ConcurrentHashMap<>();

    /**
     * May be null when nothing is injected; the registration loop below skips it in that case.
     */
    @Inject
    private List<UESURIFormat> cpProviders;

    /**
     * Set once registration finishes, so a caller that sees true finds every scheme registered.
     */
    private static volatile boolean isProviderInitialized = false;

    @PostConstruct
    public void initClassPathURIProviders() {
        if (cpProviders != null) {
            for (UESURIFormat provider : cpProviders) {
                for (String scheme : provider.getSupportedSchemes()) {
                    addURIFormatter(scheme, provider);
                }
            }
        }
        // Also set when the list is null, so lazy initialization is not attempted again after an
        // empty registration.
        isProviderInitialized = true;
    }

    /**
     * The first provider for a scheme stays unless the newcomer's supported class is the same
     * class or a subtype of it. Example: one registered for URI is replaced by one for a subclass
     * of URI, while the reverse order keeps the subclass provider. With equal classes the later
     * registration wins.
     */
    public static void addURIFormatter(String aScheme, UESURIFormat aProvider) {
        // Lower-cased to match the keys that getScheme produces for lookups.
        String scheme = aScheme.toLowerCase();
        UESURIFormat provider = UESURIResolverImpl.providers.get(scheme);
        if (provider == null) {
            UESURIResolverImpl.providers.put(scheme, aProvider);
        } else {
            if (provider.getSupportedClass().isAssignableFrom(aProvider.getSupportedClass())) {
                UESURIResolverImpl.providers.put(scheme, aProvider);
            }
        }
    }

    /**
     * Does not trigger lazy initialization, so it answers only from what is registered when it is
     * called. A string without a colon throws instead of returning false.
     */
    public static boolean isSupported(String aUri, Class<? extends URI> aUriClass)
            throws InvalidFormatRTException {
        boolean result = false;
        String scheme = getScheme(aUri);
        UESURIFormat provider = providers.get(scheme);
        if (provider != null) {
            // The provider returns instances of its supported class, so the requested class must
            // be that class or one of its supertypes.
            if (aUriClass.isAssignableFrom(provider.getSupportedClass())) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public <T extends URI> T resolve(String aUri, Class<T> aUriClass) throws InvalidFormatRTException {
        lazyInitProviders();
        // Only null is rejected here. An empty or blank string trims to "", which has no colon and
        // fails in getScheme with the no-scheme error.
        if (aUri == null) {
            throw new InvalidFormatRTException(InvalidFormatRTException.E05300.M00,
                    "Cannot resolve UESURI from null or an empty string.",
                    new Object[0]
            );
        }
        // Trimming comes before scheme extraction, so "  UES:x " yields scheme "ues", and the
        // provider receives the trimmed "UES:x".
        String uri = aUri.trim();
        String scheme = getScheme(uri);
        UESURIFormat provider = getProvider(scheme);
        if (provider == null) {
            throw new InvalidFormatRTException(InvalidFormatRTException.E05300.M04,
                    "UESURI \"{0}\" (expected class \"{1}\") cannot be parsed. Check if UESURI has valid format, contains all required parts and whether there is a suitable provider (implementing interface \"{2}\") on the class path.",
                    new Object[]{uri,
                    aUriClass.getName(),
                    UESURIFormat.class.getName()}
            );
        } else {
            // Example: with a provider supporting a subclass of URI, requesting URI.class passes,
            // while requesting an unrelated URI subclass takes the else branch.
            if (aUriClass.isAssignableFrom(provider.getSupportedClass())) {
                return provider.resolve(uri, aUriClass);
            } else {
                throw new InvalidFormatRTException(InvalidFormatRTException.E05300.M04,
                        "The available UESURI provider cannot parse string \"{0}\" into the requested UESURI class \"{1}\". The available provider supports UESURI class \"{2}\". Please check whether the expected provider (which implements interface \"{3}\") is on class path and that the parsed string contains valid scheme part.",
                        new Object[]{uri,
                        aUriClass.getName(),
                        provider.getSupportedClass().getName(),
                        UESURIFormat.class.getName()}
                );
            }
        }
    }

    @Override
    public <T extends URI> UESURIPart resolveUriPart(String aUriPart, Class<T> aUriClass)
            throws InvalidFormatRTException {
        lazyInitProviders();
        if (aUriPart == null) {
            throw new InvalidFormatRTException(InvalidFormatRTException.E05300.M00,
                    "Cannot resolve UESURI part from null or an empty string.",
                    new Object[0]
            );
        }
        String uriPart = aUriPart.trim();
        // A part carries no scheme of its own, so the "ues" provider is always used whatever the
        // part contains.
        UESURIFormat provider = getProvider("ues");
        if (provider == null) {
            throw new InvalidFormatRTException(InvalidFormatRTException.E05300.M04,
                    "UESURI \"{0}\" (expected class \"{1}\") cannot be parsed. Check if UESURI has valid format, contains all required parts and whether there is a suitable provider (implementing interface \"{2}\") on the class path.",
                    new Object[]{uriPart,
                    aUriClass.getName(),
                    UESURIFormat.class.getName()}
            );
        } else {
            if (aUriClass.isAssignableFrom(provider.getSupportedClass())) {
                return provider.resolveUriPart(uriPart, aUriClass);
            } else {
                throw new InvalidFormatRTException(InvalidFormatRTException.E05300.M04,
                        "The available UESURI provider cannot parse string \"{0}\" into requested UESURIPart for UESURI class \"{1}\". The available provider supports UESURI class \"{2}\". Please check, whether is the expected provider (which implements interface \"{3}\") on class path and that the parsed string contains valid scheme part.",
                        new Object[]{uriPart,
                        aUriClass.getName(),
                        provider.getSupportedClass().getName(),
                        UESURIFormat.class.getName()}
                );
            }
        }
    }

    @Override
    public <T extends URI> List<UESURIPart> resolveEntityPart(String aEntityPart, Class<T> aUriClass)
            throws InvalidFormatRTException {
        lazyInitProviders();
        if (aEntityPart == null) {
            throw new InvalidFormatRTException(InvalidFormatRTException.E05300.M00,
                    "Cannot resolve entity part from null or an empty string.",
                    new Object[0]
            );
        }
        // Unlike the other two resolve methods, the entity part is passed on without trimming.
        UESURIFormat provider = getProvider("ues");
        if (provider == null) {
            throw new InvalidFormatRTException(InvalidFormatRTException.E05300.M04,
                    "There is no available UESURI provider capable of parsing string \"{0}\" into a list of UESURIParts. The requested UESURI class is \"{1}\". Please check, whether the expected provider (which implements interface \"{2}\") in on the class path.",
                    new Object[]{aEntityPart,
                    aUriClass.getName(),
                    UESURIFormat.class.getName()}
            );
        } else {
            if (aUriClass.isAssignableFrom(provider.getSupportedClass())) {
                return provider.resolveEntityPart(aEntityPart, aUriClass);
            } else {
                throw new InvalidFormatRTException(InvalidFormatRTException.E05300.M04,
                        "The available UESURI provider cannot parse string \"{0}\" into requested list of UESURIParts for UESURI class \"{1}\". The available provider supports UESURI class \"{2}\". Please check, whether the expected provider (which implements interface \"{3}\") is on the class path.",
                        new Object[]{aEntityPart,
                        aUriClass.getName(),
                        provider.getSupportedClass().getName(),
                        UESURIFormat.class.getName()}
                );
            }
        }
    }

    /**
     * Unsynchronized first check of the volatile flag keeps the common path cheap.
     */
    private static void lazyInitProviders() {
        // A volatile read is enough once the flag is true; only callers that still see false go on
        // to take the class lock.
        if (!isProviderInitialized) {
            lazyInitProviders0();
        }
    }

    private static synchronized void lazyInitProviders0() {
        // Checked again under the class lock so that threads which saw false together request the
        // component only once; later ones find the flag already set.
        if (!isProviderInitialized) {
            // obtaining the component runs its @PostConstruct, which registers the providers
            UESComponentFactory.getComponent(UESURIResolverImpl.class);
        }
    }

    /**
     * The lookup is exact and case-sensitive; callers pass either a scheme already lower-cased by
     * getScheme or the literal "ues".
     */
    private static UESURIFormat getProvider(String aScheme) {
        return providers.get(aScheme);
    }

    private static String getScheme(String aUri) throws InvalidFormatRTException {
        // Only the first colon counts, so "UES:a:b" gives scheme "ues" and the remainder stays
        // with the provider.
        int index = aUri.indexOf(":");
        if (index == -1) {
            throw new InvalidFormatRTException(InvalidFormatRTException.E05300.M01,
                    "The string \"{0}\" has no scheme part.",
                    new Object[]{aUri}
            );
        }
        // A string starting with a colon yields an empty scheme instead of an exception; the
        // lookup then finds no provider and resolve reports the missing provider.
        return aUri.substring(0, index).toLowerCase();
    }

}
