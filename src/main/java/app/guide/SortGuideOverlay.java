package app.guide;

import android.content.Context;
import android.widget.Toast;

import com.lormetec.wskai.R;

/** The hint that grid icons can be sorted by dragging, shown when it is made. */
public class SortGuideOverlay {

    private Toast toast;

    public SortGuideOverlay(Context context) {
        toast = Toast.makeText(context, R.string.sort_guide_tip, Toast.LENGTH_LONG);
        toast.show();
    }

    public void cancel() {
        if (toast != null) {
            toast.cancel();
        }
    }

    public void release() {
        toast = null;
    }
}
