package analytics;

import android.content.Context;

import com.example.bytedancebi.BiReport;
import com.lormetec.wskai.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/** Reports an event with its JSON parameters through the app's BI report. */
public final class EventTracker {

    private EventTracker() {
    }

    public static void track(Context context, String event, String params) {
        BiReport report = BiReport.create();
        try {
            JSONObject json = new JSONObject(params == null || params.isEmpty() ? "{}" : params);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                report.putKey(key, json.get(key));
            }
        } catch (JSONException e) {
            LogUtil.log("EventTracker", "track: bad params " + params);
        }
        report.apply(event);
    }
}
