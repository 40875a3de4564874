package com.lormetec.wskai.shortcut;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.lormetec.wskai.shortcut.model.AreaData.AddressArea;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The province/city and job pickers of the profile, over the app's "address.json" asset. */
public final class AddressPicker {

    /** Told what was picked (a job, or a province then its city) or that the picker was left. */
    public interface PickerListener {
        void onPicked(Dialog dialog, AddressArea... areas);

        void onCancel(Dialog dialog);
    }

    private AddressPicker() {
    }

    /** The asset's text, "" when the app ships none. */
    public static String loadJson(Context context) {
        try (InputStream in = context.getAssets().open("address.json")) {
            byte[] data = new byte[in.available()];
            int read = in.read(data);
            return new String(data, 0, Math.max(read, 0), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    public static void showJobPicker(Context context, List<AddressArea> jobs, PickerListener listener) {
        showList(context, jobs, listener, (dialog, job) -> listener.onPicked(dialog, job));
    }

    /** Shows the provinces, then the cities of the one picked. */
    public static void showAreaPicker(Context context, Map<AddressArea, List<AddressArea>> provinces, PickerListener listener) {
        showList(context, new ArrayList<>(provinces.keySet()), listener, (dialog, province) ->
                showList(context, provinces.get(province), listener, (cityDialog, city) ->
                        listener.onPicked(cityDialog, province, city)));
    }

    private interface OnItem {
        void onItem(Dialog dialog, AddressArea area);
    }

    private static void showList(Context context, List<AddressArea> areas, PickerListener listener, OnItem onItem) {
        String[] names = new String[areas.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = areas.get(i).name;
        }
        Dialog[] dialog = new Dialog[1];
        dialog[0] = new AlertDialog.Builder(context)
                .setItems(names, (d, which) -> onItem.onItem(dialog[0], areas.get(which)))
                .setOnCancelListener(d -> listener.onCancel(dialog[0]))
                .create();
        dialog[0].show();
    }
}
