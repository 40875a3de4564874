package download;

import android.app.AlertDialog;
import android.content.Context;

import com.galtenor.kxqp.util.CommonData;
import com.lormetec.wskai.R;

/** The download guide: offers to fetch an app's APK from the server before it is added. */
public final class DownloadHelper {

    public interface GuideCallback {
        void onDownload(String url, String gameId);
    }

    private static final DownloadHelper INSTANCE = new DownloadHelper();

    private DownloadHelper() {
    }

    public static DownloadHelper getInstance() {
        return INSTANCE;
    }

    /** On "download" the callback gets the file's address on the server and the package as id. */
    public void showGuide(Context context, String pkg, String fileName, GuideCallback callback) {
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.download_guide_message, fileName))
                .setPositiveButton(R.string.download_guide_ok,
                        (dialog, which) -> callback.onDownload(CommonData.SERVER_BASE + "/app/download/" + fileName, pkg))
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }
}
