// Stand-in for the SuperPlayer UI's HideViewControllerViewRunnable (kept under the app's package,
// not served): posted after the last touch, it hides the controls of a controller still alive.
package com.sollenex.android.live.superplayer.controller;

import java.lang.ref.WeakReference;

public class HideViewControllerViewRunnable implements Runnable {
    private final WeakReference<IController> controller;

    public HideViewControllerViewRunnable(IController controller) {
        this.controller = new WeakReference<>(controller);
    }

    @Override
    public void run() {
        IController target = controller.get();
        if (target != null) {
            target.hide();
        }
    }
}
