package com.sollenex.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.message.client.MessageService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: Robolectric plays the host. It creates the Application that the manifest names, opens the
 * launcher Activity (or -Dactivity=CLASS with -Dextras=key=value,...; 12 is an int, 12L a long, true a boolean, and
 * -Dobjects='key=full.Class:{json};...', objects the app's Gson reads, put as Parcelable or Serializable), prints the visible texts of the screen and
 * writes a PNG of it to -Dpng (default target/start.png).
 * With -Dclick=ID it then clicks the screen's view of that id name and opens, the same way, the screen the click starts
 * (a screen that reads what its caller left behind, such as StockBigChartActivity, opens from its caller).
 * -Ddata=URI gives the first screen's Intent that data (a link); -Dsteps=FILE then plays a user's steps (Steps).
 * Run: mvn -q test -Dtest=Start [-Dactivity=...] [-Dextras=...] [-Dobjects=...] [-Dclick=...] [-Ddata=...] [-Dsteps=...], or -Dscreens=FILE for a list of screens
 */
@RunWith(ServerRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// the device's display is the size the command lays the screens out at and draws (480x800 px at mdpi)
@Config(qualifiers = "w480dp-h800dp")
public class Start {

    /** The screens opened, for -Dsteps (the last on top). */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @Test
    public void start() throws Exception {
        // Robolectric binds no service by itself: as a device does, hand the screens that bind the
        // message service (quotes, chat) its own binder.
        MessageService service = Robolectric.buildService(MessageService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MessageService.class), service.onBind(new Intent()));
        ShadowLooper.idleMainLooper();
        String list = System.getProperty("screens", "");
        if (list.isEmpty()) {
            Activity activity = open(System.getProperty("activity", ""), System.getProperty("extras", ""),
                    System.getProperty("objects", ""), System.getProperty("png", "target/start.png"));
            String click = System.getProperty("click", "");
            if (!click.isEmpty()) {
                View view = activity.findViewById(activity.getResources().getIdentifier(click, "id", activity.getPackageName()));
                if (view == null) {
                    throw new IllegalStateException("the screen shows no view of the id " + click);
                }
                view.performClick();
                ShadowLooper.idleMainLooper();
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next == null) {
                    throw new IllegalStateException("the click on " + click + " started no screen");
                }
                // Resumed but not attached to a window: the command lays it out and draws it. A screen that
                // re-posts a step until its window has laid it out (the big chart) would wait here for ever,
                // as this host runs no frames between the posts.
                show(next, next.getComponent().getClassName(), System.getProperty("png", "target/start.png"), false);
            }
            if (!System.getProperty("steps", "").isEmpty()) {
                new Steps(opened).play(System.getProperty("steps"));
            }
            return;
        }
        // -Dscreens=FILE: one screen a line, "CLASS<TAB>extras<TAB>objects" (the last two may be left out), in
        // one JVM; the PNGs go to target/screens/N.png; a screen that throws is reported and the next one opens.
        new File("target/screens").mkdirs();
        int n = 0;
        for (String line : Files.readAllLines(new File(list).toPath())) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = (line + "\t\t").split("\t", -1);
            n++;
            try {
                open(parts[0].trim(), parts[1].trim(), parts[2].trim(), "target/screens/" + n + ".png").finish();
                ShadowLooper.idleMainLooper();
            } catch (Throwable e) {
                System.out.println("screen: " + parts[0].trim() + " failed: " + e);
            }
        }
    }

    private Activity open(String name, String extras, String objects, String pngPath) throws Exception {
        Intent intent = new Intent();
        if (name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
            if (found.isEmpty()) {
                throw new IllegalStateException("the manifest names no launcher Activity; give -Dactivity=CLASS");
            }
            name = found.get(0).activityInfo.name;
            intent = main;
        }
        if (!System.getProperty("data", "").isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("data")));
        }
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                putExtra(intent, pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        for (String spec : objects.split(";")) {
            int eq = spec.indexOf('='), colon = spec.indexOf(':', eq);
            if (eq > 0 && colon > eq) {
                Object value = GsonHolder.getGson().fromJson(spec.substring(colon + 1), Class.forName(spec.substring(eq + 1, colon)));
                // "outer/key=..." puts the object into the Bundle extra "outer" (the fund pages' key_data)
                String key = spec.substring(0, eq);
                int slash = key.indexOf('/');
                Bundle bundle = slash < 0 ? intent.getExtras() : intent.getBundleExtra(key.substring(0, slash));
                if (bundle == null) {
                    bundle = new Bundle();
                }
                if (value instanceof Parcelable) {
                    bundle.putParcelable(key.substring(slash + 1), (Parcelable) value);
                } else {
                    bundle.putSerializable(key.substring(slash + 1), (Serializable) value);
                }
                if (slash < 0) {
                    intent.replaceExtras(bundle);
                } else {
                    intent.putExtra(key.substring(0, slash), bundle);
                }
            }
        }
        intent.setClassName(RuntimeEnvironment.getApplication(), name);
        return show(intent, name, pngPath, true);
    }

    private Activity show(Intent intent, String name, String pngPath, boolean attach) throws Exception {
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        // As on a device, a screen that finishes in onCreate is not started or resumed.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume();
            if (attach) {
                controller.visible();
            }
        }
        Activity activity = controller.get();
        opened.add(controller);
        ShadowLooper.idleMainLooper();
        if (activity.isFinishing() && activity.getWindow().getDecorView().getViewRootImpl() == null) {
            // finished in onCreate, never shown: a device lays out and draws nothing of it
            System.out.println("screen: " + name + " (finished)");
            return activity;
        }

        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("screen: " + name + (activity.isFinishing() ? " (finished)" : ""));
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(pngPath);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("png: " + png.getAbsolutePath());
        return activity;
    }

    /** Values typed as the screens read them: 12 an int, 12L a long, true/false a boolean, the rest a String. */
    private static void putExtra(Intent intent, String key, String value) {
        if (value.matches("-?\\d{1,9}")) {
            intent.putExtra(key, Integer.parseInt(value));
        } else if (value.matches("-?\\d+L")) {
            intent.putExtra(key, Long.parseLong(value.substring(0, value.length() - 1)));
        } else if (value.equals("true") || value.equals("false")) {
            intent.putExtra(key, Boolean.parseBoolean(value));
        } else {
            intent.putExtra(key, value);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
