package lb;

import android.graphics.Bitmap;

/**
 * One choice of the custom-icon grid: a drawable placeholder, an optional picked bitmap, and the
 * path that is stored for the app ("custom_*" drawable names, a file path, or the app's own icon).
 */
public class IconItem {
    private final int iconRes;
    private Bitmap bitmap;
    private String path;
    private boolean selected;
    private boolean custom;

    public IconItem(int iconRes, Bitmap bitmap, String path, boolean selected, boolean custom) {
        this.iconRes = iconRes;
        this.bitmap = bitmap;
        this.path = path;
        this.selected = selected;
        this.custom = custom;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }
}
