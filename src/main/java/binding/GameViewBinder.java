package binding;

import android.view.View;

import com.lormetec.wskai.GameInfo;

/**
 * Ties a row's view to the app it shows, so the view names the app to accessibility services and
 * hands it to whoever reads its tag.
 */
public final class GameViewBinder {

    private GameViewBinder() {
    }

    public static void bind(View view, GameInfo game) {
        view.setTag(game);
        view.setContentDescription(game.appName);
    }
}
