package i18n;

/** Where texts by name and system language come from; the app registers one at its start. */
public final class StringResolver {

    public interface Resolver {
        String getString(String key, int sysLang);
    }

    private static Resolver resolver;

    private StringResolver() {
    }

    public static void register(Resolver resolver) {
        StringResolver.resolver = resolver;
    }
}
