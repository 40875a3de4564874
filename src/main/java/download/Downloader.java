package download;

import com.galtenor.kxqp.util.ThreadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a URL into a file on a worker thread; every callback arrives on the main thread.
 */
public final class Downloader {

    public interface Callback {
        void onStart();

        void onProgress(int progress);

        void onSuccess(String filePath);

        void onFailed(String msg);
    }

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private Downloader() {
    }

    public static void download(String url, File file, Callback callback) {
        ThreadUtil.runOnMain(callback::onStart);
        ThreadUtil.runInBackground(() -> {
            try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    ThreadUtil.runOnMain(() -> callback.onFailed("http " + response.code()));
                    return;
                }
                file.getParentFile().mkdirs();
                long total = body.contentLength();
                long done = 0;
                int last = -1;
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        done += n;
                        int progress = total > 0 ? (int) (done * 100 / total) : 0;
                        if (progress != last) {
                            last = progress;
                            ThreadUtil.runOnMain(() -> callback.onProgress(progress));
                        }
                    }
                }
                ThreadUtil.runOnMain(() -> callback.onSuccess(file.getPath()));
            } catch (Exception e) {
                ThreadUtil.runOnMain(() -> callback.onFailed(String.valueOf(e.getMessage())));
            }
        });
    }
}
