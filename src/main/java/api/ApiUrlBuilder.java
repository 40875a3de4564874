package api;

/** The address of a server call. CommonData's URLs are already complete (base plus path). */
public final class ApiUrlBuilder {

    private ApiUrlBuilder() {
    }

    public static String buildUrl(String url) {
        return url;
    }
}
