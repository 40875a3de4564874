/*
 * Receives the result of the image picker started from the grid's custom slot. A picked bitmap is
 * saved at 72x72 into the .icon directory under package_uid. The item at the given position gets
 * the bitmap, the new path and the custom flag, and is then selected, which also makes it the
 * popup's selectedIcon. A failed pick shows a toast.
 */
package com.lormetec.wskai.shortcut;

import android.graphics.Bitmap;

import com.lormetec.wskai.R;
import com.lormetec.wskai.pay.counts.ImageUtil;

import lb.IconItem;

public class IconPickCallback implements ImageUtil.ImageCallback {

    public final MenuIconAdapter adapter;

    public final int position;

    public IconPickCallback(MenuIconAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onBitmapPicked(Bitmap bitmap) {
        // A null bitmap changes nothing and shows no message.
        if (bitmap != null) {
            String iconDir = ImageUtil.getIconDir(adapter.hostContext, ".icon");
            String fileName = adapter.info.getPackageName() + "_" + adapter.info.getUid();
            ImageUtil.getInstance().saveBitmap(bitmap, 72, 72, iconDir, fileName);
            // The stored path is the directory string followed by the file name, for example the
            // directory plus 'pkg_10'; it is what the save button later writes as 'ppath'.
            String path = iconDir + fileName;
            IconItem item = (IconItem) MenuIconAdapter.getDatas(adapter).get(position);
            item.setBitmap(bitmap);
            item.setPath(path);
            item.setCustom(true);
            MenuIconAdapter.refreshSelection(adapter, position);
        }
    }

    @Override
    public void onPickFailed(String error) {
        ToastUtil.showToast(adapter.hostContext, R.string.custom_more_error);
    }
}
