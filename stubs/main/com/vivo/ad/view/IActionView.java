// Stand-in for the vivo ad SDK's action view of a video ad (com.vivo.ad, not published on Maven).
package com.vivo.ad.view;

import android.view.View;

public interface IActionView {
    View getView();
}
