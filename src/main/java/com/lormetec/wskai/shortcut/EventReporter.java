package com.lormetec.wskai.shortcut;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lormetec.wskai.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's event statistics. An event has an id (event, page or sub id), an action, a value
 * (target, order ...), an index or position, a name, a mark that says what happened (show,
 * click ...) and extra JSON text. Reporting writes the event as one JSON line to the log, with
 * the package and version code when withDefaults() was asked for.
 */
public final class EventReporter {

    private static final String TAG = "EventReporter";
    private static final EventReporter INSTANCE = new EventReporter();

    private EventReporter() {
    }

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    public static Event newBuilder() {
        return new Event();
    }

    /** Reports the plain event with this id. */
    public static void report(Context context, int eventId) {
        new Event().setEventId(eventId).report(context);
    }

    public Event newEvent() {
        return new Event();
    }

    public Event builder() {
        return new Event();
    }

    /** One event; every setter returns the event, and any of report, send, submit, reportNow sends it. */
    public static final class Event {
        private String name = "";
        private int id;
        private int action;
        private int value;
        private int index;
        private String mark = "";
        private String extra = "";
        private boolean withDefaults;

        public Event setName(String name) {
            this.name = name;
            return this;
        }

        public Event setEventId(int id) {
            this.id = id;
            return this;
        }

        public Event setAction(int action) {
            this.action = action;
            return this;
        }

        public Event setValue(int value) {
            this.value = value;
            return this;
        }

        public Event setIndex(int index) {
            this.index = index;
            return this;
        }

        public Event setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        /** Adds the package name and version code when the event is reported. */
        public Event withDefaults() {
            this.withDefaults = true;
            return this;
        }

        private Event mark(String mark) {
            this.mark = mark;
            return this;
        }

        // The same fields under the other names the callers use.
        public Event name(String name) { return setName(name); }
        public Event setId(int id) { return setEventId(id); }
        public Event id(int id) { return setEventId(id); }
        public Event subId(int id) { return setEventId(id); }
        public Event setPage(int page) { return setEventId(page); }
        public Event page(int page) { return setEventId(page); }
        public Event action(int action) { return setAction(action); }
        public Event setActionType(int action) { return setAction(action); }
        public Event setType(int action) { return setAction(action); }
        public Event setTargetId(int value) { return setValue(value); }
        public Event value(int value) { return setValue(value); }
        public Event orderId(int value) { return setValue(value); }
        public Event setPosition(int index) { return setIndex(index); }
        public Event setParams(String extra) { return setExtra(extra); }

        public Event markShow() { return mark("show"); }
        public Event setShowAction() { return mark("show"); }
        public Event setExposeAction() { return mark("expose"); }
        public Event markClick() { return mark("click"); }
        public Event setClickAction() { return mark("click"); }
        public Event click() { return mark("click"); }
        public Event setConfirmAction() { return mark("confirm"); }
        public Event markGrade() { return mark("grade"); }
        public Event markFeedback() { return mark("feedback"); }
        public Event activityClick() { return mark("activity_click"); }
        public Event recommendClick() { return mark("recommend_click"); }
        public Event eventClick() { return mark("event_click"); }
        public Event functionClick() { return mark("function_click"); }

        public Event build() {
            return this;
        }

        public void report(Context context) {
            try {
                JSONObject json = new JSONObject();
                json.put("name", name);
                json.put("id", id);
                json.put("action", action);
                json.put("value", value);
                json.put("index", index);
                json.put("mark", mark);
                json.put("extra", extra);
                json.put("time", System.currentTimeMillis());
                if (withDefaults && context != null) {
                    json.put("pkg", context.getPackageName());
                    json.put("vc", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
                }
                LogUtil.i(TAG, json.toString());
            } catch (JSONException | PackageManager.NameNotFoundException e) {
                LogUtil.e(TAG, "report failed: " + name, e);
            }
        }

        public void send(Context context) { report(context); }
        public void submit(Context context) { report(context); }
        public void reportNow(Context context) { report(context); }
    }
}
