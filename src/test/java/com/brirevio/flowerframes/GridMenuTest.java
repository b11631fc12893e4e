/*
 * Robolectric tests of what the frames grid offers beside its frames: the popup menu's About and
 * Change language items, the recommended-apps strip, back presses and the rate prompt. Each test
 * starts with TestSupport.startToFrames, drives the grid's views directly and reads the results
 * from Robolectric's shadows: the application's started intents, the latest popup window, shown
 * dialogs and toasts. Started intents queue up on the application, so tests drain that queue
 * before any action whose intent they read. The language tests keep their own ActivityController
 * to pause the grid before each pick and resume it after, so the grid has to take the new locale
 * when it resumes.
 */
package com.brirevio.flowerframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirevio.flowerframes.activities.About_Us;
import com.brirevio.flowerframes.activities.Activity_Frames;
import com.brirevio.flowerframes.languageclasses.ChangeLanguage;
import com.brirevio.flowerframes.utility.SharedPreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The frames grid's menu (About, Change language), recommended strip, double back and rate prompt. */
@RunWith(RobolectricTestRunner.class)
public class GridMenuTest {
    /**
     * The test application; its shadow holds the started-intent queue and the latest popup window.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final TestSupport.Catalogue catalogue = new TestSupport.Catalogue();

    /** Empties the queue of started intents, then taps the grid's menu item. */
    private void tapMenu(Activity_Frames grid, int item) {
        // Earlier starts stay queued on the application's shadow; draining them makes the next
        // started activity the one this tap causes.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        grid.findViewById(R.id.iv_menu).performClick();
        // The menu opens as a popup window, so the item is looked up in the latest popup's content
        // view.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    /**
     * Returns the first shown dialog that is still showing and whose android.R.id.message text
     * equals rate_dialog_message, or null; matching on the message keeps any other dialog from
     * counting.
     */
    private Dialog rateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(android.R.id.message);
            if (d.isShowing() && message != null
                    && message.getText().toString().equals(app.getString(R.string.rate_dialog_message))) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void menuOpensAboutWithNameAndVersion() {
        Activity_Frames grid = TestSupport.startToFrames();
        tapMenu(grid, R.id.tv_about_us);
        Activity about = TestSupport.startNext(5000);
        assertTrue(about instanceof About_Us);
        assertEquals(app.getString(R.string.app_name), ((TextView) about.findViewById(R.id.tv_app_name)).getText().toString());
        // The version line reads "Version 1.0" in English; the language test expects a translated
        // word before the same number.
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        about.findViewById(R.id.iv_back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void menuChangesLanguageAndGridKeepsIt() {
        TestSupport.startToFrames();
        // A second grid under its own controller, so the test can pause it before the language
        // screen opens and resume it once a language is picked.
        ActivityController<Activity_Frames> controller = Robolectric.buildActivity(Activity_Frames.class).setup();
        Activity_Frames grid = controller.get();
        // Japanese, then Italian, then English again: the menu and the About screen follow each pick.
        int[] picks = {1, 3, 0};
        // The expected code at each picked index of the language_code array, checked on each round
        // so that a reordered array fails at once.
        String[] codes = {"ja", "it", "en"};
        // For each pick: the menu's About item text and the About screen's version line, both in
        // the picked language.
        String[][] shown = {{"アプリについて", "バージョン 1.0"}, {"Informazioni", "Versione 1.0"}, {"About us", "Version 1.0"}};
        for (int i = 0; i < picks.length; i++) {
            tapMenu(grid, R.id.tv_change_language);
            controller.pause();
            Activity language = TestSupport.startNext(5000);
            assertTrue(language instanceof ChangeLanguage);
            ListView list = language.findViewById(R.id.lv_language);
            assertEquals(codes[i], app.getResources().getStringArray(R.array.language_code)[picks[i]]);
            // Clicking a row should store its code, set it as the first locale of the
            // configuration and finish the language screen.
            list.performItemClick(null, picks[i], picks[i]);
            assertTrue(language.isFinishing());
            assertEquals(codes[i], language.getResources().getConfiguration().getLocales().get(0).getLanguage());
            assertEquals(codes[i], new SharedPreferenceManager(app).get_Language());

            // Resuming is where the grid must pick up the stored language; its own resources are
            // checked, not only the stored code.
            controller.resume();
            assertEquals(codes[i], grid.getResources().getConfiguration().getLocales().get(0).getLanguage());
            assertEquals(codes[i], new SharedPreferenceManager(app).get_Language());
            tapMenu(grid, R.id.tv_about_us);
            // The About item is read from the latest popup window after the tap, to see the menu's
            // text in the new language.
            TextView about = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_about_us);
            assertEquals(shown[i][0], about.getText().toString());
            Activity aboutScreen = TestSupport.startNext(5000);
            assertEquals(shown[i][1], ((TextView) aboutScreen.findViewById(R.id.tv_version)).getText().toString());
            // Each round closes the About screen it opened before the next round starts.
            aboutScreen.finish();
        }
    }

    /**
     * Runs with a Chinese (China) device locale; picking English, index 0, must still leave "en"
     * stored once the grid resumes.
     */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void englishPickedOnChinesePhoneStaysAfterResume() {
        TestSupport.startToFrames();
        ActivityController<Activity_Frames> controller = Robolectric.buildActivity(Activity_Frames.class).setup();
        tapMenu(controller.get(), R.id.tv_change_language);
        controller.pause();
        ListView list = TestSupport.startNext(5000).findViewById(R.id.lv_language);
        list.performItemClick(null, 0, 0);
        controller.resume();
        assertEquals("en", new SharedPreferenceManager(app).get_Language());
    }

    @Test
    public void recommendedStripListsAppsAndTapOpensLink() {
        final Activity_Frames grid = TestSupport.startToFrames();
        final RecyclerView strip = grid.findViewById(R.id.recyclerview_recommendedapp);
        String[] names = app.getResources().getStringArray(R.array.recommended_app_name);
        String[] links = app.getResources().getStringArray(R.array.recommended_app_link);
        // The strip fills only after layout, so the test idles up to 5000 ms until it shows one
        // child for each name in recommended_app_name.
        assertTrue(TestSupport.idleUntil(() -> strip.getChildCount() == names.length, 5000));
        assertEquals(names[0], ((TextView) strip.getChildAt(0).findViewById(R.id.tv_app_name)).getText().toString());

        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        // Tapping the first app should start a view intent for the link at the same index of
        // recommended_app_link.
        strip.getChildAt(0).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(links[0]), intent.getData());
    }

    @Test
    public void backOnceShowsToastTwiceExitsOrShowsRecommended() {
        Activity_Frames grid = TestSupport.startToFrames();
        // Clears the record of earlier dialogs, so getLatestDialog below can only return one shown
        // by these presses.
        ShadowDialog.reset();
        int toasts = ShadowToast.shownToastCount();
        // A first press shows the backtext toast and leaves the grid open.
        grid.onBackPressed();
        assertEquals(app.getString(R.string.backtext), ShadowToast.getTextOfLatestToast());
        assertFalse(grid.isFinishing());

        // After 2000 ms a press counts as a first press again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        grid.onBackPressed();
        // Toast count plus two means that each of the two presses so far showed its own toast.
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertFalse(grid.isFinishing());

        // A second press inside the window either finishes the grid or shows a dialog; the test
        // accepts both outcomes.
        grid.onBackPressed();
        Dialog recommended = ShadowDialog.getLatestDialog();
        assertTrue(grid.isFinishing() || (recommended != null && recommended.isShowing()));
    }

    @Test
    public void rateDialogAppearsOnceDaysAndStartsPassed() {
        TestSupport.startToFrames();
        // Three days pass (the stored first start moves back), and the grid starts three more
        // times: four starts are not enough.
        SharedPreferences rate = app.getSharedPreferences("RateThisApp", Context.MODE_PRIVATE);
        // rta_install_date in the RateThisApp preferences holds the first start in milliseconds
        // and must already be set by the first grid.
        long firstStart = rate.getLong("rta_install_date", 0);
        assertTrue(firstStart > 0);
        // commit writes at once, before the next grid starts and reads the value.
        rate.edit().putLong("rta_install_date", firstStart - Duration.ofDays(3).toMillis()).commit();
        for (int i = 0; i < 3; i++) {
            Robolectric.buildActivity(Activity_Frames.class).setup();
        }
        assertNull(rateDialog());

        // The fifth start, three days on, must show the prompt.
        Robolectric.buildActivity(Activity_Frames.class).setup();
        Dialog dialog = rateDialog();
        assertNotNull(dialog);
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click queued before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The expected store page is built from the app's own package name.
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());

        // Once rated, it stops asking.
        ShadowDialog.reset();
        // Because of the reset just above, any rate dialog found now could only come from this
        // start.
        Robolectric.buildActivity(Activity_Frames.class).setup();
        assertNull(rateDialog());
    }
}
