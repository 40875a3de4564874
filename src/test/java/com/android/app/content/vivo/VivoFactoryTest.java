package com.android.app.content.vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ads.render.InsertViewAdapter;
import ads.vivo.VivoInterstitialAd;

import com.android.app.content.avds.AvdCallBackImp;
import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdSplashCallBackImp;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.avds.NativeAvdChild;
import com.android.app.content.avds.SplashAvd;
import com.lormetec.wskai.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The vivo factory's ads, loaded and shown through the SDK stand-in, reach the app's callbacks. */
@RunWith(RobolectricTestRunner.class)
public class VivoFactoryTest {

    private final List<String> events = new ArrayList<>();

    private static Activity activity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new FrameLayout(activity));
        return activity;
    }

    private static AvdsFactory factory(Activity activity, int position, int plat) {
        activity.getSharedPreferences("ad_config", 0).edit().putInt("plat_" + position, plat).commit();
        return InitFactory.initAdFactory(activity, position);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View child(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = child(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ImageView image(View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ImageView found = image(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private AvdParallelCallBack parallel() {
        return new AvdParallelCallBack() {
            @Override
            public void onAdHandle(int code, Map<String, Object> map) {
                events.add(code + "");
            }

            @Override
            public void onAdDismissed() {
                events.add("dismissed");
            }
        };
    }

    @Test
    public void aSplashLoadsShowsAndItsClickAndSkipReachTheCallback() {
        Activity activity = activity();
        SplashAvd splash = factory(activity, 17, 108).getAD(4);
        ViewGroup container = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        splash.applySplashAd(activity, new AvdSplashCallBackImp() {
            @Override
            public void onAdHandle(int code, Map<String, Object> map) {
                events.add(code + "");
            }

            @Override
            public void onAdDismissed(int type) {
                events.add("dismissed " + type);
            }
        }, container, Collections.singletonMap("adId", "splash"));
        idle();
        splash.showAd(null);
        idle();
        child(container, "Ad splash").performClick();
        child(container, "Skip").performClick();

        assertEquals(List.of("1000", "1001", "1006", "1004", "1005", "dismissed 1"), events);
    }

    @Test
    public void anInterstitialShowsInADialogAndItsClickAndCloseButtonReachTheCallback() {
        Activity activity = activity();
        InterstitialAvd ad = factory(activity, 1, 108).getAD(2);
        ad.applyInterstitialAvd(activity, parallel(), null, Collections.singletonMap("adId", "home"));
        idle();
        ad.showAd2(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        child(dialog.getWindow().getDecorView(), "Ad home").performClick();
        child(dialog.getWindow().getDecorView(), "Close").performClick();
        idle();

        assertEquals(List.of("1000", "1001", "1006", "1004", "1005", "dismissed"), events);
    }

    @Test
    public void aSelfRenderedInterstitialIsDrawnByTheAppsViewWithItsPictureAndClosesByItsButton() throws InterruptedException {
        Activity activity = activity();
        InterstitialAvd ad = factory(activity, 1, 109).getAD(2);
        assertTrue(ad instanceof VivoInterstitialAd);
        ad.applyInterstitialAvd(activity, parallel(), null, Collections.singletonMap("adId", "home"));
        idle();
        ad.showAd2(activity);
        idle();
        View root = ((InsertViewAdapter) ((VivoInterstitialAd) ad).renderView).getVivoRootView();
        ImageView picture = image(root);
        for (int i = 0; i < 250 && picture.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull(picture.getDrawable());
        root.performClick();
        child(root, activity.getString(R.string.ad_close)).performClick();
        idle();

        assertEquals(List.of("1000", "1001", "1004", "1006", "1005", "dismissed"), events);
    }

    @Test
    public void aNativeAdRendersIntoItsTemplateAndReportsShowAndClick() {
        Activity activity = activity();
        NativeAvdChild ad = factory(activity, 31, 108).getAD(1);
        List<Object> views = new ArrayList<>();
        ad.applyNativeAd(activity, (AvdCallBackImp) (code, map) -> {
            events.add(code + "");
            if (code == 102) {
                views.add(map.get("ad_view"));
            }
        }, Collections.singletonMap("adId", "list"));
        idle();
        ad.renderAd(activity);
        ad.showAd();
        View adView = (View) views.get(0);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(adView);
        adView.performClick();
        idle();

        assertEquals("Ad list", ((TextView) adView.findViewById(R.id.adv_title_bottom)).getText().toString());
        assertEquals(List.of("100", "101", "109", "102", "107", "103"), events);
    }
}
