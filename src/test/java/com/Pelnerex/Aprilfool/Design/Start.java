/*
 * Runs the app outside the unit tests as a scripted session: main hands the nested Run class to
 * JUnit so Robolectric builds the Android environment, and Run keeps its own stack of activity
 * controllers, because it launches each in-app activity that the screens start. Every step acts on
 * frontRoot, the front dialog's or activity's window, and is followed by settle, whose follow
 * pushes newly started activities and pops finished ones; report then prints the final state.
 * front and frontDialog need a non-empty stack, so every caller checks it first.
 */
package com.Pelnerex.Aprilfool.Design;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/**
 * The start, the host's part and no more: launches StartClass under Robolectric, performs the
 * steps given in -Dsteps (token=URL first, then click:ID, item:N, page:N, back), lets the main
 * looper and background work settle after each, and prints what a user would see.
 */
public class Start {

    /**
     * Running Run through JUnitCore lets the Robolectric runner set up Android; the printed traces
     * and the exit status 0 or 1 tell a caller whether the run failed.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The runner gives the fields and every step a simulated Android application and main looper,
     * so Run only works when started through JUnit, as main does.
     */
    @RunWith(org.robolectric.RobolectricTestRunner.class)
    public static class Run {
        /**
         * The one simulated application: its preferences, started intents, toasts and download
         * service are all read from here.
         */
        private final Application app = RuntimeEnvironment.getApplication();
        /**
         * Controllers of the activities the run has started, newest on top; the top one is the
         * activity on screen.
         */
        private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        /**
         * Descriptions of intents that left the app or named a class that could not be loaded,
         * printed by report.
         */
        private final List<String> outside = new ArrayList<>();

        @Test
        public void run() throws Exception {
            // Steps are split on any whitespace, so "token=X click:favbtn item:3 back" gives four
            // entries; an unset property yields one empty string, which the next line drops.
            List<String> steps = new ArrayList<>(Arrays.asList(System.getProperty("steps", "").trim().split("\\s+")));
            steps.removeIf(String::isEmpty);
            // A token= step counts only in first place, and it is stored before StartClass is
            // built, so it is already there when the activity starts.
            if (!steps.isEmpty() && steps.get(0).startsWith("token=")) {
                CryptoUtil.saveToken(app, steps.remove(0).substring("token=".length()));
            }
            // setup drives the activity to the resumed, visible state, and the settle below lets
            // its startup work finish before the first step.
            stack.push(Robolectric.buildActivity(StartClass.class).setup());
            settle();
            for (String step : steps) {
                System.out.println("> " + step);
                // An exit that finished the last activity leaves the stack empty, and the
                // remaining steps are then skipped.
                if (stack.isEmpty()) {
                    System.out.println("  the app has closed");
                    break;
                }
                perform(step);
                settle();
            }
            report();
        }

        private void perform(String step) {
            // The limit 2 keeps any further colons inside the argument, and a step without a
            // colon, such as back, stays one element.
            String[] s = step.split(":", 2);
            // Resolved once per step, so when a dialog is shown in front of the activity, clicks
            // and searches happen in the dialog.
            View root = frontRoot();
            switch (s[0]) {
                case "click":
                    // The argument is an id name from the app's resources, such as favbtn, looked
                    // up under the app's package.
                    View view = root.findViewById(app.getResources().getIdentifier(s[1], "id", app.getPackageName()));
                    // isShown also fails when any ancestor is hidden, so a view under a gone or
                    // invisible parent is reported instead of clicked.
                    if (view == null || !view.isShown()) {
                        System.out.println("  no view " + s[1] + " on the screen");
                    } else {
                        view.performClick();
                    }
                    break;
                case "item":
                    // Taps position N of the first shown AdapterView or RecyclerView found
                    // depth-first from the front root.
                    tapItem(find(root, AdapterView.class, RecyclerView.class), Integer.parseInt(s[1]));
                    break;
                case "page":
                    ViewPager pager = (ViewPager) find(root, ViewPager.class);
                    if (pager == null) {
                        System.out.println("  no pager on the screen");
                    } else {
                        pager.setCurrentItem(Integer.parseInt(s[1]));
                    }
                    break;
                case "back":
                    // A shown dialog takes the back press before its activity, as on a device.
                    Dialog dialog = frontDialog();
                    if (dialog != null) {
                        dialog.onBackPressed();
                    } else {
                        front().onBackPressed();
                    }
                    break;
                default:
                    System.out.println("  unknown step " + step);
            }
        }

        private void tapItem(View list, int n) {
            if (list instanceof AdapterView) {
                AdapterView<?> grid = (AdapterView<?>) list;
                // Only rows on screen have a child view, at index n minus the first visible
                // position; for any other position getChildAt gives null and the listener is
                // called with a null view.
                grid.performItemClick(grid.getChildAt(n - grid.getFirstVisiblePosition()), n, grid.getItemIdAtPosition(n));
            } else if (list instanceof RecyclerView) {
                RecyclerView recycler = (RecyclerView) list;
                // scrollToPosition only requests a layout; idling the main looper for 100 ms lets
                // it run so a holder for n is bound, and a position past the end still finds none.
                recycler.scrollToPosition(n);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(n);
                if (holder == null) {
                    System.out.println("  no item " + n);
                } else {
                    holder.itemView.performClick();
                }
            } else {
                System.out.println("  no list or grid on the screen");
            }
        }

        // Runs the main looper until nothing has been posted to it for a second (15 s at most),
        // bringing the app's own started activities to the front and closing finished ones.
        private void settle() throws InterruptedException {
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            // A wall-clock limit of 15 s, so a looper that never goes quiet still ends the step.
            long end = System.currentTimeMillis() + 15000;
            int quiet = 0;
            // Twenty quiet rounds, each with a real 50 ms sleep, make up the second of silence;
            // any change to the stack or any new post resets the count to 0.
            while (quiet < 20 && System.currentTimeMillis() < end) {
                main.idle();
                boolean busy = follow();
                // The real sleep lets threads off the main looper make progress and post their
                // results; isIdle afterwards tells whether they did.
                Thread.sleep(50);
                busy |= !main.isIdle();
                // Advances the looper clock by 50 ms so delayed posts and timers come due over the
                // rounds.
                main.idleFor(Duration.ofMillis(50));
                quiet = busy ? 0 : quiet + 1;
            }
        }

        /**
         * Returns whether the stack changed, which settle counts as a busy round.
         */
        private boolean follow() {
            boolean changed = false;
            Intent intent;
            // getNextStartedActivity removes each intent it returns, so every start is handled
            // exactly once.
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                changed = true;
                // Only intents naming a class in the app's own package are launched here; anything
                // else, such as a market link or a chooser, is recorded instead.
                if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
                    try {
                        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                        if (!stack.isEmpty()) {
                            // The current top is paused and stopped before the new activity is set
                            // up, in the order a device uses when one activity covers another.
                            stack.peek().pause().stop();
                        }
                        stack.push(Robolectric.buildActivity(type, intent).setup());
                    } catch (ClassNotFoundException e) {
                        outside.add("not found: " + describe(intent));
                    }
                } else {
                    outside.add(describe(intent));
                }
            }
            // A loop, since removing the top may uncover another activity that is finishing too;
            // whichever is left on top is restarted and resumed.
            while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                changed = true;
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) {
                    stack.peek().restart().resume();
                }
            }
            return changed;
        }

        private Activity front() {
            // peek returns null on an empty stack, so callers check for emptiness first.
            return stack.peek().get();
        }

        private Dialog frontDialog() {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // Searches from the most recently shown dialog down; the stack check guards the call
            // to front() in the owner test.
            for (int i = shown.size() - 1; i >= 0 && !stack.isEmpty(); i--) {
                Dialog d = shown.get(i);
                // A dialog with no owner activity counts as belonging to the front one.
                if (d.isShowing() && (d.getOwnerActivity() == null || d.getOwnerActivity() == front())) {
                    return d;
                }
            }
            return null;
        }

        private View frontRoot() {
            Dialog dialog = frontDialog();
            return (dialog != null ? dialog.getWindow() : front().getWindow()).getDecorView();
        }

        /**
         * Depth-first with parents before children; a hidden view ends the search in its whole
         * subtree, and the first view of any listed type wins.
         */
        private static View find(View v, Class<?>... types) {
            if (!v.isShown()) {
                return null;
            }
            for (Class<?> type : types) {
                if (type.isInstance(v)) {
                    return v;
                }
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    View found = find(((ViewGroup) v).getChildAt(i), types);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        private void report() {
            System.out.println("== screen");
            if (stack.isEmpty()) {
                System.out.println("the app has closed");
            } else {
                System.out.println("activity: " + front().getClass().getSimpleName());
                Dialog fragmentDialog = null;
                for (Fragment f : front().getFragmentManager().getFragments()) {
                    // Only the app's own fragments are named, by class-name prefix, so library
                    // fragments stay out of the report.
                    if (f.isAdded() && f.getClass().getName().startsWith(app.getPackageName())) {
                        System.out.println("fragment: " + f.getClass().getSimpleName());
                    }
                    // A DialogFragment's dialog is remembered so that it is not printed a second
                    // time as a bare dialog below.
                    if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                        fragmentDialog = ((DialogFragment) f).getDialog();
                    }
                }
                Dialog dialog = frontDialog();
                if (dialog != null && dialog != fragmentDialog) {
                    CharSequence title = ((ShadowDialog) Shadow.extract(dialog)).getTitle();
                    System.out.println("dialog: " + dialog.getClass().getSimpleName() + (title != null ? " \"" + title + "\"" : ""));
                }
                StringBuilder texts = new StringBuilder();
                // The activity's window is walked first and the dialog's after it, so the dialog's
                // texts come last on the line.
                walk(front().getWindow().getDecorView(), texts);
                if (dialog != null) {
                    walk(dialog.getWindow().getDecorView(), texts);
                }
                System.out.println("texts:" + texts);
            }
            System.out.println("== toasts");
            for (Toast toast : shadowOf(app).getShownToasts()) {
                System.out.println("\"" + ReflectionHelpers.getField(Shadow.extract(toast), "text") + "\"");
            }
            System.out.println("== intents sent outside the app");
            outside.forEach(System.out::println);
            System.out.println("== download requests");
            ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE));
            // Robolectric numbers the requests from 0.
            for (long id = 0; id < downloads.getRequestCount(); id++) {
                DownloadManager.Request r = downloads.getRequest(id);
                System.out.println(shadowOf(r).getUri() + " -> " + shadowOf(r).getDestination());
            }
            System.out.println("== WallpaperDatabase (id, url, isFav)");
            // A new WallpaperDatabase over the same application shows the rows the app wrote.
            for (ImageItem item : new WallpaperDatabase(app).getAllImages()) {
                System.out.println(item.getId() + " " + item.getImageUrl() + " " + item.getIsFav());
            }
        }

        // Collects the visible texts, and prints each visible list, grid and pager.
        private void walk(View v, StringBuilder texts) {
            if (!v.isShown()) {
                return;
            }
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                texts.append(" [").append(((TextView) v).getText()).append(']');
            }
            // -1 marks a view that is not a list, grid or pager; one of those without an adapter
            // prints 0 items.
            int count = -1;
            if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
                count = ((AdapterView<?>) v).getAdapter().getCount();
            } else if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
                count = ((RecyclerView) v).getAdapter().getItemCount();
            } else if (v instanceof ViewPager && ((ViewPager) v).getAdapter() != null) {
                count = ((ViewPager) v).getAdapter().getCount();
            } else if (v instanceof AdapterView || v instanceof RecyclerView || v instanceof ViewPager) {
                count = 0;
            }
            if (count >= 0) {
                // images[0] counts the ImageViews under the list, and images[1] those whose
                // drawable Glide has set.
                int[] images = new int[2];
                countImages(v, images);
                System.out.println(v.getClass().getSimpleName() + " " + app.getResources().getResourceEntryName(v.getId())
                        + ": " + count + " items" + (v instanceof ViewPager ? ", on page " + ((ViewPager) v).getCurrentItem() : "")
                        + "; images loaded in the " + images[0] + " shown: " + images[1]);
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    walk(((ViewGroup) v).getChildAt(i), texts);
                }
            }
        }

        private static void countImages(View v, int[] images) {
            if (v instanceof ImageView) {
                Drawable d = ((ImageView) v).getDrawable();
                // A crossfade leaves a TransitionDrawable whose last layer is the image it fades
                // to, so that layer is the one tested.
                if (d instanceof TransitionDrawable) {
                    d = ((TransitionDrawable) d).getDrawable(((TransitionDrawable) d).getNumberOfLayers() - 1);
                }
                images[0]++;
                images[1] += d instanceof GlideDrawable ? 1 : 0;
            } else if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    countImages(((ViewGroup) v).getChildAt(i), images);
                }
            }
        }

        private static String describe(Intent intent) {
            StringBuilder s = new StringBuilder(String.valueOf(intent.getAction()));
            if (intent.getData() != null) {
                s.append(" data=").append(intent.getData());
            }
            if (intent.getType() != null) {
                s.append(" type=").append(intent.getType());
            }
            if (intent.getExtras() != null) {
                for (String key : intent.getExtras().keySet()) {
                    Object value = intent.getExtras().get(key);
                    // A nested Intent, such as a chooser's target, is described recursively in
                    // braces, and arrays are listed element by element.
                    s.append(" ").append(key).append("=").append(value instanceof Intent ? "{" + describe((Intent) value) + "}"
                            : value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
                    // File URIs are opened to tell whether the shared file exists and whether it
                    // is a JPEG.
                    if (value instanceof Uri && "file".equals(((Uri) value).getScheme())) {
                        s.append(" (").append(fileKind(new File(((Uri) value).getPath()))).append(")");
                    }
                }
            }
            return s.toString();
        }

        private static String fileKind(File file) {
            try (InputStream in = new FileInputStream(file)) {
                // 0xFF followed by 0xD8 is the start-of-image marker every JPEG file begins with;
                // && stops reading after a first byte that differs.
                return (in.read() == 0xFF && in.read() == 0xD8 ? "a JPEG file of " : "a file of ") + file.length() + " bytes";
            } catch (Exception e) {
                // A missing or unreadable file, or any other failure while reading, is reported
                // the same way.
                return "no such file";
            }
        }
    }
}
