package com.sollenex.android;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Selection;
import android.text.Spannable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;
import android.widget.AbsSeekBar;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's -Dsteps=FILE: plays a user's steps, one a line, on the screen the command opened (see the
 * README's Start section). It does what a finger or the back key does: the host's part (the window, the task's
 * back stack, the clock) and nothing the program's code would not do on a device.
 */
final class Steps {

    /** A screen of the back stack: the Intent that started it and its request code (-1 if no result is asked). */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int request;
        boolean resumed;
        final List<Object[]> results = new ArrayList<>();

        Screen(ActivityController<? extends Activity> controller, Intent intent, int request) {
            this.controller = controller;
            this.intent = intent;
            this.request = request;
            resumed = !controller.get().isFinishing();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Screen> stack = new ArrayList<>();
    private final List<String> notes = new ArrayList<>();
    private final List<ShadowActivity.IntentForResult> started = new ArrayList<>();
    private int toasts;
    /** The animations whose frames were played (a looping one plays one pass). */
    private final Set<Animation> played = Collections.newSetFromMap(new WeakHashMap<>());
    private long patience;
    private static final String LATE = "(a request is still waiting for its answer)";

    /** Starts from the screens the command opened, the last on top (the others stop, as under a screen). */
    Steps(List<ActivityController<? extends Activity>> opened) {
        for (ActivityController<? extends Activity> c : opened) {
            if (!stack.isEmpty() && top().resumed) {
                top().controller.pause().stop();
                top().resumed = false;
            }
            stack.add(new Screen(c, c.getIntent(), -1));
        }
        // What the first screen started opens with the first settling; the screen -Dclick opened is open already.
        drain();
        for (ActivityController<? extends Activity> c : opened) {
            started.removeIf(r -> r.intent.filterEquals(c.getIntent()));
        }
        shadowOf(app).clearNextStartedActivities();
    }

    void play(String file) throws Exception {
        new File("target/steps").mkdirs();
        toasts = ShadowToast.shownToastCount();
        if (settle()) {
            report(0, "(the screens the first one started)");
        }
        int n = 0;
        for (String line : Files.readAllLines(new File(file).toPath())) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            n++;
            notes.clear();
            try {
                if (stack.isEmpty()) {
                    throw new AssertionError("no screen is open");
                }
                step(line);
                settle();
            } catch (Throwable e) {
                System.out.println("step " + n + ": " + line + " failed: " + (e instanceof AssertionError ? e.getMessage() : e));
                throw e;
            }
            report(n, line);
        }
    }

    private void step(String line) throws InterruptedException {
        String kind = line.split("\\s+", 2)[0], rest = line.substring(kind.length()).trim();
        String[] w = rest.split("\\s+");
        switch (kind) {
            case "click":
                click(reach(rest, false));
                break;
            case "text":
                clickText(rest);
                break;
            case "type":
                type(reach(w[0], true), rest.substring(w[0].length()).trim());
                break;
            case "item":
                item(find(w[0], false), w[0], number(w, 1), w.length > 2 ? w[2] : null);
                break;
            case "hold":
                hold(find(w[0], false), w[0], number(w, 1));
                break;
            case "menu":
                menu(rest);
                break;
            case "seek":
                seek(reach(w[0], false), w[0], number(w, 1));
                break;
            case "touch":
                touch(reach(w[0], false), w[0], java.util.Arrays.copyOfRange(w, 1, w.length));
                break;
            case "back":
                back();
                break;
            case "js":
                js(rest);
                break;
            case "broadcast":
                broadcast(w);
                break;
            case "wait":
                idle(number(w, 0));
                break;
            default:
                throw new AssertionError("no such step (click, text, type, item, hold, menu, seek, touch, js, broadcast, wait, back)");
        }
    }

    // ---- the steps

    private void click(View view) {
        if (view.isEnabled()) {
            view.performClick();
        } else {
            notes.add("(disabled: the click does nothing)");
        }
    }

    /** The shown view whose text is TEXT or, where it takes no click, its nearest ancestor that does (or a list row). */
    private void clickText(String text) {
        for (View view : shown(windows())) {
            if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
                for (View v = view; ; v = (View) v.getParent()) {
                    if (v.isClickable()) {
                        click(v);
                        return;
                    }
                    if (v.getParent() instanceof AdapterView) {
                        AdapterView<?> list = (AdapterView<?>) v.getParent();
                        itemClick(list, list.getPositionForView(v), v);
                        return;
                    }
                    if (!(v.getParent() instanceof View)) {
                        throw new AssertionError("the view showing \"" + text + "\" takes no click, nor does any around it");
                    }
                }
            }
        }
        throw new AssertionError("no shown view has the text \"" + text + "\"");
    }

    /** As typing does: the field takes focus, its text is selected and the keys' text replaces it. */
    private void type(View view, String text) {
        if (!(view instanceof TextView) || !view.onCheckIsTextEditor()) {
            throw new AssertionError(view.getClass().getName() + " is no text field");
        }
        if (!view.isEnabled()) {
            notes.add("(disabled: typing does nothing)");
            return;
        }
        view.requestFocus();
        TextView field = (TextView) view;
        Selection.setSelection((Spannable) field.getText(), 0, field.getText().length());
        InputConnection input = field.onCreateInputConnection(new EditorInfo());
        input.commitText("", 1);
        for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
            input.commitText(new String(Character.toChars(text.codePointAt(i))), 1);
        }
    }

    private void item(View view, String name, int n, String child) {
        View row = row(view, name, n);
        if (child == null && row.getParent() instanceof AdapterView) {
            itemClick((AdapterView<?>) row.getParent(), n, row);
        } else {
            click(child == null ? row : reach(find(List.of(row), child, false), child));
        }
    }

    /** A finger held on row N of a list: a ListView's long-click listener hears it, else the row's. */
    private void hold(View view, String name, int n) {
        View row = row(view, name, n);
        AdapterView<?> list = row.getParent() instanceof AdapterView ? (AdapterView<?>) row.getParent() : null;
        if (list != null && list.getOnItemLongClickListener() != null) {
            list.getOnItemLongClickListener().onItemLongClick(list, row, n, list.getItemIdAtPosition(n));
        } else {
            row.performLongClick();
        }
    }

    /**
     * Row N from 0 of a ListView, GridView or RecyclerView (or of the first one shown in the view named, for a list
     * without an id), scrolled into sight, as a finger reaches it.
     */
    private View row(View view, String name, int n) {
        for (View v : shown(List.of(view))) {
            if (v instanceof RecyclerView || v instanceof AdapterView) {
                view = v;
                break;
            }
        }
        View row;
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
            if (n >= count) {
                throw new AssertionError("the list " + name + " has " + count + " rows");
            }
            list.scrollToPosition(n);
            layout();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(n);
            row = holder == null ? null : holder.itemView;
        } else if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            if (n >= list.getCount()) {
                throw new AssertionError("the list " + name + " has " + list.getCount() + " rows");
            }
            list.setSelection(n);
            layout();
            row = list.getChildAt(n - list.getFirstVisiblePosition());
        } else {
            throw new AssertionError(name + " is no list");
        }
        if (row == null) {
            reach(view, name);
            throw new AssertionError("the list " + name + " shows no row " + n);
        }
        return reach(row, name + " " + n);
    }

    private void itemClick(AdapterView<?> list, int n, View row) {
        if (list.isEnabled() && (!(list.getAdapter() instanceof ListAdapter) || ((ListAdapter) list.getAdapter()).isEnabled(n))) {
            list.performItemClick(row, n, list.getItemIdAtPosition(n));
        } else {
            notes.add("(disabled: the click does nothing)");
        }
    }

    /** The options menu as the screen makes it (with its fragments' items), else a shown toolbar's menu. */
    private void menu(String name) {
        Activity activity = top().controller.get();
        int id = id(name);
        List<Menu> menus = new ArrayList<>();
        MenuBuilder options = new MenuBuilder(activity);
        options.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                return activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
            }

            @Override
            public void onMenuModeChange(MenuBuilder menu) {
            }
        });
        if (activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, options)
                && activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, options)) {
            menus.add(options);
        }
        for (View view : shown(windows())) {
            if (view instanceof Toolbar) {
                menus.add(((Toolbar) view).getMenu());
            } else if (view instanceof android.widget.Toolbar) {
                menus.add(((android.widget.Toolbar) view).getMenu());
            }
        }
        for (Menu menu : menus) {
            MenuItem item = menu.findItem(id);
            if (item != null && item.isVisible()) {
                if (item.isEnabled()) {
                    menu.performIdentifierAction(id, 0);
                } else {
                    notes.add("(disabled: the item does nothing)");
                }
                return;
            }
        }
        throw new AssertionError("the screen's menu shows no item " + name);
    }

    /** As a finger does: a touch on the slider where N lies and its lift (a disabled slider ignores it). */
    private void seek(View view, String name, int n) {
        if (!(view instanceof AbsSeekBar)) {
            throw new AssertionError(name + " is no slider");
        }
        AbsSeekBar bar = (AbsSeekBar) view;
        if (n < bar.getMin() || n > bar.getMax()) {
            throw new AssertionError("the slider " + name + " goes from " + bar.getMin() + " to " + bar.getMax());
        }
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight())
                * (n - bar.getMin()) / (float) Math.max(1, bar.getMax() - bar.getMin());
        long time = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(time, time, action, x, bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
        if (bar.getProgress() != n) {
            notes.add("(the slider stops at " + bar.getProgress() + ")");
        }
    }

    /**
     * As a finger does: down at the first point, through the others, up at the last. A point is X,Y, each a part (0
     * to 1) of the view's width and height.
     */
    private void touch(View view, String name, String[] points) {
        if (points.length == 0) {
            throw new AssertionError("touch " + name + " names no point");
        }
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i <= points.length; i++) {
            String[] xy = points[Math.min(i, points.length - 1)].split(",");
            if (xy.length != 2) {
                throw new AssertionError("a point is X,Y (parts of the view's size), not " + points[Math.min(i, points.length - 1)]);
            }
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(time, time + i * 50L, action, view.getWidth() * Float.parseFloat(xy[0]),
                    view.getHeight() * Float.parseFloat(xy[1]), 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** The back key: a shown dialog or focusable popup takes it first, else the screen on top. */
    private void back() {
        Object window = window();
        if (window instanceof Dialog) {
            ((Dialog) window).onBackPressed();
        } else if (window instanceof PopupWindow && ((PopupWindow) window).isFocusable()) {
            ((PopupWindow) window).dismiss();
        } else {
            top().controller.get().onBackPressed();
        }
    }

    // ---- finding views

    private int id(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) {
            throw new AssertionError("no id is named " + name);
        }
        return id;
    }

    private View find(String spec, boolean field) {
        return find(windows(), spec, field);
    }

    /**
     * The view SPEC names, as a finger finds it: it and the views around it have a width and a height on the screen,
     * and something is drawn in it (a background, a text, an image, or its own drawing, such as a chart's).
     */
    private View reach(String spec, boolean field) {
        return reach(find(spec, field), spec);
    }

    private static View reach(View view, String spec) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getWidth() <= 0 || v.getHeight() <= 0) {
                throw new AssertionError("the view " + spec + " has no " + (v.getWidth() <= 0 ? "width" : "height")
                        + " on the screen" + (v == view ? "" : " (a view around it has none)"));
            }
        }
        if (ShownViews.drawsSomething(view)) {
            return view;
        }
        throw new AssertionError("nothing is drawn in the view " + spec + " (" + view.getClass().getSimpleName()
                + "): no background, text or image shows there");
    }

    /** OUTER/INNER#N: each part is looked for inside the one before; #N picks the Nth shown view (from 0). */
    private View find(List<View> roots, String spec, boolean field) {
        String[] parts = spec.split("/");
        for (int p = 0; p < parts.length; p++) {
            int hash = parts[p].lastIndexOf('#');
            String name = hash > 0 ? parts[p].substring(0, hash) : parts[p];
            int n = hash > 0 ? Integer.parseInt(parts[p].substring(hash + 1)) : 0, id = id(name);
            List<View> found = new ArrayList<>();
            for (View view : shown(roots)) {
                if (view.getId() == id) {
                    found.add(view);
                }
            }
            // for type, a container's Nth text field (an editor whose fields have no id)
            if (field && p == parts.length - 1 && !found.isEmpty() && !(found.get(0) instanceof EditText)) {
                List<View> fields = new ArrayList<>();
                for (View view : shown(List.of(found.get(0)))) {
                    if (view instanceof EditText) {
                        fields.add(view);
                    }
                }
                found = fields;
            }
            if (found.size() <= n) {
                throw new AssertionError(found.isEmpty() ? "the screen shows no view " + name
                        : "the screen shows " + found.size() + " views " + name);
            }
            roots = List.of(found.get(n));
        }
        return roots.get(0);
    }

    /** The top screen's shown dialog or popup (a dialog or focusable popup takes the touches), or null. */
    private Object window() {
        Activity activity = top().controller.get();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && owner(dialogs.get(i).getContext()) == activity) {
                return dialogs.get(i);
            }
        }
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return popup != null && popup.isShowing() && popup.getContentView() != null
                && owner(popup.getContentView().getContext()) == activity ? popup : null;
    }

    private static Activity owner(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private static View root(Object window) {
        return window instanceof Dialog ? ((Dialog) window).getWindow().getDecorView()
                : ((PopupWindow) window).getContentView().getRootView();
    }

    /** The views a finger reaches: a dialog's or focusable popup's alone, else a popup's and then the screen's. */
    private List<View> windows() {
        layout();
        Object window = window();
        List<View> roots = new ArrayList<>();
        if (window != null) {
            roots.add(root(window));
        }
        if (window == null || window instanceof PopupWindow && !((PopupWindow) window).isFocusable()) {
            roots.add(top().controller.get().getWindow().getDecorView());
        }
        return roots;
    }

    private static List<View> shown(List<View> roots) {
        List<View> out = new ArrayList<>();
        for (View root : roots) {
            collect(root, out);
        }
        return out;
    }

    private static void collect(View view, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static int number(String[] w, int i) {
        if (w.length <= i || !w[i].matches("\\d+")) {
            throw new AssertionError("a number is missing");
        }
        return Integer.parseInt(w[i]);
    }

    /**
     * As the page's script does when it navigates to URL (a js:// bridge call): the shown web view hands it to its
     * client, and loads it where the client leaves it to the view.
     */
    private void js(String url) {
        for (View view : shown(windows())) {
            if (view instanceof WebView) {
                WebView web = (WebView) view;
                if (!web.getWebViewClient().shouldOverrideUrlLoading(web, url)) {
                    web.loadUrl(url);
                }
                return;
            }
        }
        throw new AssertionError("the screen shows no web view");
    }

    /** The system's broadcast ACTION with string extras KEY=VALUE, to the receivers the program registered. */
    private void broadcast(String[] w) {
        Intent intent = new Intent(w[0]);
        for (int i = 1; i < w.length; i++) {
            String[] extra = w[i].split("=", 2);
            intent.putExtra(extra[0], extra[1]);
        }
        app.sendBroadcast(intent);
    }

    /** The device left alone for SECONDS: the wall clock that the program reads goes on, and the looper's with it. */
    private static void idle(int seconds) throws InterruptedException {
        Thread.sleep(seconds * 1000L);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
    }

    // ---- the host: the clock, the requests, the back stack

    /**
     * Lets the program's work settle: the main looper with what it has due within two seconds, the requests in
     * flight with the program's work on their answers, and the screen's animations to their end; then opens what was
     * started and takes finished screens off the stack, and again.
     * Says whether the screens changed.
     */
    private boolean settle() throws Exception {
        boolean changed = false;
        patience = System.currentTimeMillis() + 10000;
        for (int round = 0; round < 20; round++) {
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            long end = SystemClock.uptimeMillis() + 2000;
            // one task at a time, laid out now and then as frames do (a screen may re-post a task until it is)
            for (int i = 0; i < 10000; i++) {
                if (i % 100 == 99) {
                    layout();
                }
                if (!looper.isIdle()) {
                    looper.runOneTask();
                } else if (!requests()) {
                    long next = looper.getNextScheduledTaskTime().toMillis();
                    if (next == 0 || next > end) {
                        break;
                    }
                    looper.runOneTask();
                }
            }
            boolean played = animations();
            if (screens()) {
                changed = true;
            } else if (!played) {
                break;
            }
        }
        return changed;
    }

    /**
     * Plays frames as a device draws them while the screen on top (and its dialog or popup) animates: a frame every
     * 16 ms, with the clock and the main looper going on between them, while a view animation runs for its duration
     * (a looping one for one pass) or the window's views ask for another frame (a scroll draws itself on, as a page's
     * slide-in does), two seconds at most. Says whether animations were played to their end.
     */
    private boolean animations() {
        long length = 0;
        for (Animation a : running(windows(), new ArrayList<>())) {
            if (played.add(a) || !a.hasStarted()) {
                length = Math.max(length, a.getRepeatCount() < 0 ? a.getStartOffset() + a.getDuration() : a.computeDurationHint());
            }
        }
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        long end = SystemClock.uptimeMillis() + length, most = SystemClock.uptimeMillis() + Math.max(2000, length);
        boolean asks = true;
        int frames = 0;
        for (; SystemClock.uptimeMillis() <= end || asks && SystemClock.uptimeMillis() < most; frames++) {
            for (View root : windows()) {
                // the frame's time, which a view animation reads (its first frame starts it)
                Object attach = ReflectionHelpers.getField(root, "mAttachInfo");
                if (attach != null) {
                    ReflectionHelpers.setField(attach, "mDrawingTime", SystemClock.uptimeMillis());
                }
                root.draw(canvas);
            }
            long next = SystemClock.uptimeMillis() + 16;
            for (int i = 0; i < 1000 && SystemClock.uptimeMillis() <= next && (!looper.isIdle()
                    || looper.getNextScheduledTaskTime().toMillis() != 0 && looper.getNextScheduledTaskTime().toMillis() <= next); i++) {
                looper.runOneTask();
            }
            if (SystemClock.uptimeMillis() < next) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(next - SystemClock.uptimeMillis()));
            }
            asks = false;
            for (View root : windows()) {
                asks |= root.isDirty();
            }
        }
        return frames > 1 && (length > 0 || !asks);
    }

    /** The animations of the views a frame draws: the shown ones, and those not shown that an animation draws. */
    private static List<Animation> running(List<View> roots, List<Animation> out) {
        for (View view : roots) {
            Animation a = view.getAnimation();
            if (a != null && !a.hasEnded()) {
                out.add(a);
            }
            if (view instanceof ViewGroup && (view.getVisibility() == View.VISIBLE || a != null)) {
                List<View> children = new ArrayList<>();
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    children.add(((ViewGroup) view).getChildAt(i));
                }
                running(children, out);
            }
        }
        return out;
    }

    /**
     * Waits while a thread of the program is in a request or at work on its answer, an Rx task (ten seconds a
     * settling at most); says whether one was.
     */
    private boolean requests() throws InterruptedException {
        Thread.sleep(50);
        boolean any = false;
        for (; inRequest(); any = true) {
            if (System.currentTimeMillis() > patience) {
                if (!notes.contains(LATE)) {
                    notes.add(LATE);
                }
                return false;
            }
            Thread.sleep(20);
        }
        return any;
    }

    private static boolean inRequest() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : e.getKey() == Thread.currentThread() ? new StackTraceElement[0] : e.getValue()) {
                String name = frame.getClassName();
                if (name.startsWith("okhttp3.") && name.contains("RealCall") || name.endsWith("HttpURLConnection")
                        || name.equals("rx.internal.schedulers.ScheduledAction")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Opens the screens the step started and takes finished ones off the stack, as the activity manager does. */
    private boolean screens() {
        boolean changed = false;
        for (drain(); !started.isEmpty(); drain()) {
            ShadowActivity.IntentForResult r = started.remove(0);
            changed |= open(r.intent, r.requestCode);
        }
        shadowOf(app).clearNextStartedActivities();
        List<Screen> gone = new ArrayList<>();
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen screen = stack.get(i);
            if (screen.controller.get().isFinishing()) {
                stack.remove(i);
                gone.add(screen);
                if (screen.resumed) {
                    screen.controller.pause();
                }
                if (screen.request >= 0 && i > 0) {
                    ShadowActivity result = shadowOf(screen.controller.get());
                    stack.get(i - 1).results.add(new Object[] {screen.intent, result.getResultCode(), result.getResultIntent()});
                }
            }
        }
        if (!stack.isEmpty() && !top().resumed) {
            // a screen on top again starts, takes its results and resumes
            Screen top = top();
            top.controller.restart();
            for (Object[] r : top.results) {
                shadowOf(top.controller.get()).receiveResult((Intent) r[0], (Integer) r[1], (Intent) r[2]);
            }
            top.results.clear();
            top.controller.resume();
            top.resumed = true;
            changed = true;
        }
        for (Screen screen : gone) {
            if (screen.resumed) {
                screen.controller.stop();
            }
            screen.controller.destroy();
            changed = true;
        }
        return changed;
    }

    /** Takes the Intents started since, in their order (the host hands the last first). */
    private void drain() {
        List<ShadowActivity.IntentForResult> fresh = new ArrayList<>();
        for (ShadowActivity.IntentForResult r; (r = shadowOf(app).getNextStartedActivityForResult()) != null; ) {
            fresh.add(0, r);
        }
        started.addAll(fresh);
    }

    /** Opens a started screen on top, in its window as on a device, with CLEAR_TOP, SINGLE_TOP and CLEAR_TASK as the task takes them. */
    private boolean open(Intent intent, int request) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null || !info.activityInfo.packageName.equals(app.getPackageName())) {
            notes.add("(starts " + intent + ", outside the program)");
            return false;
        }
        String name = info.activityInfo.name;
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        int match = -1;
        for (int i = stack.size() - 1; i >= (clearTop ? 0 : stack.size() - 1) && match < 0; i--) {
            match = stack.get(i).controller.get().getClass().getName().equals(name) ? i : -1;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Screen screen : stack) {
                screen.controller.get().finish();
            }
        } else if (match >= 0 && (clearTop || singleTop)) {
            for (Screen screen : stack.subList(singleTop ? match + 1 : match, stack.size())) {
                screen.controller.get().finish();
            }
            if (singleTop) {
                // the screen takes the Intent in onNewIntent (paused around it when resumed)
                Screen screen = stack.get(match);
                if (screen.resumed) {
                    screen.controller.pause().newIntent(intent).resume();
                } else {
                    screen.controller.newIntent(intent);
                }
                return true;
            }
        }
        Screen below = stack.isEmpty() ? null : top();
        if (below != null && below.resumed) {
            below.controller.pause();
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError("the screen " + name + " is not in the build");
        }
        intent.setClassName(app, name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume();
            // in its window as ActivityThread puts it there (ActivityController.visible would idle the looper
            // unbounded, which a screen that re-posts a task until its window is laid out never lets end)
            Activity activity = controller.get();
            activity.getWindow().getAttributes().type = WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
            ReflectionHelpers.setField(activity, "mDecor", activity.getWindow().getDecorView());
            ReflectionHelpers.callInstanceMethod(activity, "makeVisible");
        }
        if (below != null && below.resumed) {
            below.controller.stop();
            below.resumed = false;
        }
        stack.add(new Screen(controller, intent, request));
        return true;
    }

    private Screen top() {
        return stack.get(stack.size() - 1);
    }

    // ---- what the step leaves on the screen

    private void layout() {
        if (stack.isEmpty()) {
            return;
        }
        View root = top().controller.get().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Object window = window();
        if (window != null) {
            // at the size its window asks for (wrapped where it asks for none)
            View over = root(window);
            ViewGroup.LayoutParams params = over.getLayoutParams();
            over.measure(spec(params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.width, 480),
                    spec(params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height, 800));
            over.layout(0, 0, over.getMeasuredWidth(), over.getMeasuredHeight());
        }
    }

    private static int spec(int size, int most) {
        return View.MeasureSpec.makeMeasureSpec(size >= 0 ? Math.min(size, most) : most,
                size == ViewGroup.LayoutParams.WRAP_CONTENT ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY);
    }

    private void report(int n, String line) throws Exception {
        System.out.println("step " + n + ": " + line);
        for (String note : notes) {
            System.out.println("  " + note);
        }
        if (stack.isEmpty()) {
            System.out.println("screen: none (the program has closed)");
            return;
        }
        layout();
        Activity activity = top().controller.get();
        System.out.println("screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        activity.getWindow().getDecorView().draw(canvas);
        Object window = window();
        if (window != null) {
            View over = root(window);
            System.out.println((window instanceof Dialog ? "dialog: " : "popup: ") + window.getClass().getName());
            print(over);
            canvas.drawColor(0x80000000);
            canvas.translate((480 - over.getWidth()) / 2f, (800 - over.getHeight()) / 2f);
            over.draw(canvas);
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            String text = ShadowToast.getTextOfLatestToast();
            System.out.println("toast: " + (text != null ? text : ""));
            if (text == null && ShadowToast.getLatestToast().getView() != null) {
                print(ShadowToast.getLatestToast().getView());
            }
        }
        File png = new File("target/steps/" + n + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("png: " + png.getAbsolutePath());
    }

    private static void print(View root) {
        for (View view : shown(List.of(root))) {
            CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
    }
}
