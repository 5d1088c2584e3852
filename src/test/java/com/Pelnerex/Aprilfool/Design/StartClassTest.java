/*
 * Robolectric tests of the launcher activity: start stores a token pointing at a TestServer path,
 * builds StartClass and waits until its trending grid has an adapter, after which the tests check
 * the exit dialog, the promoted apps it lists and the intents the launcher buttons start.
 */
package com.Pelnerex.Aprilfool.Design;

import static com.Pelnerex.Aprilfool.Design.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartClassTest {
    static final String APPS = "{\"success\":\"1\",\"data\":["
            + "{\"app_name\":\"App A\",\"Package_Name\":\"com.example.a\",\"app_icon\":\"http://127.0.0.1:1/a.png\"},"
            + "{\"app_name\":\"App B\",\"Package_Name\":\"com.example.b\",\"app_icon\":\"http://127.0.0.1:1/b.png\"}]}";

    /**
     * The token is stored before the activity is built so the promoted-apps request goes to the
     * given URL; waitFor lets that request finish off the main thread.
     */
    private StartClass start(String token) throws InterruptedException {
        CryptoUtil.saveToken(RuntimeEnvironment.getApplication(), token);
        StartClass activity = Robolectric.buildActivity(StartClass.class).setup().get();
        waitFor(() -> activity.trendingGrid.getAdapter() != null);
        return activity;
    }

    @Test
    public void launcherButtonsOpenTheGridAndTheFavorites() {
        StartClass activity = Robolectric.buildActivity(StartClass.class).setup().get();
        // Expected on start when the permission has not been granted.
        assertEquals("Permission is revoked", ShadowToast.getTextOfLatestToast());
        // A cancelled request answers with empty arrays.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);

        activity.findViewById(R.id.wallpaperbtn).performClick();
        Intent grid = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), grid.getComponent().getClassName());
        // The wallpaper button is expected to open MainActivity with wallornot set to 1; the
        // default 0 makes a missing extra fail the test.
        assertEquals(1, grid.getIntExtra("wallornot", 0));

        activity.findViewById(R.id.favbtn).performClick();
        assertEquals(FavMain.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateOpensTheStorePageOfTheApp() {
        StartClass activity = Robolectric.buildActivity(StartClass.class).setup().get();
        activity.findViewById(R.id.rateus).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate link carries the app's own package name.
        assertEquals("market://details?id=com.Pelnerex.Aprilfool.Design", rate.getDataString());
    }

    @Test
    public void promotedAppsFillTheExitDialogAndOpenTheMarket() throws Exception {
        try (TestServer server = new TestServer().answer("/apps/", 200, APPS)) {
            StartClass activity = start(server.url("/apps/"));
            // Back is expected to open the exit dialog rather than close the activity.
            activity.onBackPressed();
            Dialog dialog = ShadowDialog.getLatestDialog();
            GridView grid = dialog.findViewById(R.id.gridView1);
            assertEquals(2, grid.getAdapter().getCount());
            // getView with a null convertView builds row 1 directly, without a laid-out grid.
            TextView name = grid.getAdapter().getView(1, null, grid).findViewById(R.id.appname);
            assertEquals("App B", name.getText().toString());

            // Position 1 is App B, so the expected market link ends in its package name.
            grid.performItemClick(null, 1, 0);
            assertEquals("market://details?id=com.example.b", shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void exitDialogCancelKeepsTheAppAndExitFinishesIt() {
        StartClass activity = Robolectric.buildActivity(StartClass.class).setup().get();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // tx2 is expected to dismiss the dialog and keep the activity; tx1, below, to dismiss it
        // and finish the activity.
        dialog.findViewById(R.id.tx2).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tx1).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlySuccessOneIsReadAndAnEntryMissingAKeyEndsTheList() throws Exception {
        // The second entry has no Package_Name, while the third is complete.
        String partial = "{\"success\":\"1\",\"data\":[{\"app_name\":\"App A\",\"Package_Name\":\"com.example.a\",\"app_icon\":\"i\"},"
                + "{\"app_name\":\"App B\",\"app_icon\":\"i\"},{\"app_name\":\"App C\",\"Package_Name\":\"com.example.c\",\"app_icon\":\"i\"}]}";
        try (TestServer server = new TestServer().answer("/zero/", 200, APPS.replace("\"1\"", "\"0\"")).answer("/partial/", 200, partial)) {
            // With success "0" the list is expected to be empty, though data holds two apps.
            assertEquals(0, start(server.url("/zero/")).trendingGrid.getAdapter().getCount());
            GridView grid = start(server.url("/partial/")).trendingGrid;
            // Only App A is expected: reading stops at the entry missing a key, so App C after it
            // is dropped too.
            assertEquals(1, grid.getAdapter().getCount());
            // appList is static, so it reflects the most recent start, the partial one.
            assertEquals("com.example.a", StartClass.appList.get(0).get("Package_Name"));
        }
    }
}
