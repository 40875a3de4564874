package file.upload;

/** The credential of one upload: the upload token, the upload host (scheme and host) and the key the file is stored under. */
public class UploadToken {

    private final String token;
    private final String host;
    private final String key;

    public UploadToken(String token, String host, String key) {
        this.token = token;
        this.host = host;
        this.key = key;
    }

    public String getToken() {
        return token;
    }

    public String getHost() {
        return host;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return "UploadToken{host=" + host + ", key=" + key + "}";
    }
}
