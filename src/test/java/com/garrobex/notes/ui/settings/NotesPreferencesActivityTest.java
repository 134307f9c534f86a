/*
 * Exercises the notes settings screens under Robolectric. It covers opening settings from the note
 * list, switching to the dark theme and keeping it across an app restart, the version summary, and
 * navigation into each sub-screen. It also covers replaying the introduction and the what's-new
 * slides, the open source licence page, and the backup reminder toggle. The helpers find the
 * preference fragment of an activity, click a preference row by key through its RecyclerView, and
 * return the intent that click started. start then checks that the intent targets the expected
 * class before building that activity. Keys are read from string resources through the application
 * field set in setUp, so setUp must run before any helper that reads a key.
 */
package com.garrobex.notes.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.preference.TwoStatePreference;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.garrobex.common.settings.OpenSourceLicensesActivity;
import com.garrobex.common.ui.settings.LegalPreferencesActivity;
import com.garrobex.notes.BackgroundWork;
import com.garrobex.notes.R;
import com.garrobex.notes.ui.Application;
import com.garrobex.notes.ui.IntroductoryActivity;
import com.garrobex.notes.ui.list.NotesMainListActivity;
import com.garrobex.notesprovider.contract.NotesUris;
import com.garrobex.pim.slideshow.upgrade.UpgradeSlideActivity;
import com.garrobex.stubs.StandIns;
import com.garrobex.theme.ThemeManager;
import com.garrobex.ui.slideshow.ResourceIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URLDecoder;

@RunWith(RobolectricTestRunner.class)
public class NotesPreferencesActivityTest {

    private Application app;

    @Before
    public void setUp() {
        StandIns.install();
        app = (Application) RuntimeEnvironment.getApplication();
    }

    /**
     * Resolves a preference key from its string resource through the application set in setUp.
     */
    private String key(int resId) {
        return app.getString(resId);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Checks that the intent names the expected class explicitly; an intent with no component
        // makes getComponent return null, and this line then throws.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Builds the activity from that same intent, runs it to resumed and returns the instance.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static PreferenceFragmentCompat fragmentOf(AppCompatActivity activity) {
        // The cast assumes the fragment in the preference content container is a
        // PreferenceFragmentCompat.
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(R.id.abstract_preference_activity_content);
    }

    /** Clicks the row of the preference with the given key and returns the activity it starts. */
    private static Intent click(AppCompatActivity activity, String key) {
        RecyclerView list = fragmentOf(activity).getListView();
        // The adapter of a preference list implements PreferencePositionCallback, which maps a key
        // to its adapter row.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter())
                .getPreferenceAdapterPosition(key);
        // Scrolling and then idling the main looper lays out the row, so
        // findViewHolderForAdapterPosition returns a holder rather than null for rows that start
        // off screen.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The second idle lets the click handlers run before the started activity is read;
        // getNextStartedActivity takes that intent off the queue and gives null if nothing was
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static boolean isLight(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.isLightTheme, value, true);
        // isLightTheme resolves to a boolean attribute whose data is nonzero when true, so any
        // nonzero value counts as a light theme.
        return value.data != 0;
    }

    @Test
    public void settingsOpenFromListAndDarkThemeReThemesListAndIsKept() {
        ActivityController<NotesMainListActivity> list =
                Robolectric.buildActivity(NotesMainListActivity.class).setup();
        assertTrue(isLight(list.get()));
        shadowOf(list.get()).clickMenuItem(R.id.menu_settings);
        Intent settingsIntent = shadowOf(list.get()).getNextStartedActivity();
        // The list is paused and stopped but not destroyed, so it can be started again later to
        // check whether it picked up the new theme.
        list.pause().stop();
        NotesPreferencesActivity settings = start(NotesPreferencesActivity.class, settingsIntent);
        String themeKey = key(R.string.commonui_preferences_theme_key);
        assertFalse(((TwoStatePreference) fragmentOf(settings).findPreference(themeKey)).isChecked());

        // Clicking the theme switch turns it on, which makes the dark flavour the current one.
        click(settings, themeKey);
        String dark = ThemeManager.getInstance(app).getDarkFlavour();
        assertEquals(dark, ThemeManager.getInstance(app).getCurrentFlavour());

        // Restarting the stopped list and idling lets it re-theme; it is then expected to be no
        // longer light.
        list.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(isLight(list.get()));

        // A new start of the app reads the stored setting again.
        ThemeManager before = ThemeManager.getInstance(app);
        // Running the application's onCreate again makes getInstance return a new ThemeManager,
        // which must read the dark flavour back from storage.
        app.onCreate();
        assertNotSame(before, ThemeManager.getInstance(app));
        assertEquals(dark, ThemeManager.getInstance(app).getCurrentFlavour());
        NotesPreferencesActivity again = Robolectric.setupActivity(NotesPreferencesActivity.class);
        assertTrue(((TwoStatePreference) fragmentOf(again).findPreference(themeKey)).isChecked());
        assertFalse(isLight(again));
        list.pause().stop().destroy();
    }

    @Test
    public void showsTheVersionAndOpensEachSubScreen() throws Exception {
        NotesPreferencesActivity settings = Robolectric.setupActivity(NotesPreferencesActivity.class);
        String version = fragmentOf(settings).findPreference(
                key(R.string.commonui_preferences_version_key)).getSummary().toString();
        // Under the app's version, the platform services package as the package manager gives it.
        PackageManager packages = app.getPackageManager();
        // The label and version name of this package, as the package manager reports them, form
        // the second line of the version summary.
        String services = "com.garrobex.infrastructure";
        // The summary must start with "Notes " and end with a newline, the label, a space and the
        // version name; on failure the assertion message shows the whole summary.
        assertTrue(version, version.startsWith("Notes ") && version.endsWith("\n"
                + packages.getApplicationLabel(packages.getApplicationInfo(services, 0)) + " "
                + packages.getPackageInfo(services, 0).versionName));

        // Each click must start the named sub-screen; start fails if the intent targets another
        // class.
        start(DisplayDefaultsPreferencesActivity.class, click(settings, "notes_preferences_display_defaults"));
        start(BackupReminderPreferencesActivity.class, click(settings, "notes_preferences_backup_reminders"));
        start(LegalPreferencesActivity.class, click(settings, key(R.string.commonui_preferences_legal_key)));

        HelpPreferencesActivity help = start(HelpPreferencesActivity.class,
                click(settings, key(R.string.commonui_preferences_help_key)));
        // The help key opens the help screen from the main settings; inside help, the same key
        // starts an intent whose data is the help URI resource.
        assertEquals(Uri.parse(key(R.string.help_uri)),
                click(help, key(R.string.commonui_preferences_help_key)).getData());

        ReplayFeatureActivity replay = start(ReplayFeatureActivity.class,
                click(help, key(R.string.commonui_preferences_notices_key)));
        // The replay screen lists an entry under this key whose title names the version.
        assertEquals("What's new in version 2.1902.0", fragmentOf(replay)
                .findPreference(key(R.string.preferences_key_replay_201902)).getTitle().toString());
    }

    @Test
    public void replayShowsIntroAndReturnsToList() {
        // The flag is stored as false before the introduction is opened from help; the
        // introduction is then expected to stay open and start nothing until its back control is
        // clicked.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("launch_first_time", false).apply();
        HelpPreferencesActivity help = Robolectric.setupActivity(HelpPreferencesActivity.class);
        IntroductoryActivity intro = start(IntroductoryActivity.class,
                click(help, key(R.string.commonui_preferences_replay_tutorial_key)));
        assertFalse(intro.isFinishing());
        assertNull(shadowOf(intro).getNextStartedActivity());

        // Clicking back finishes the introduction and starts the note list.
        intro.findViewById(com.garrobex.pim.slideshow.R.id.slideshow_back_view).performClick();
        assertTrue(intro.isFinishing());
        assertEquals(NotesMainListActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the slides of the given "what's new" entry. */
    private UpgradeSlideActivity openWhatsNew(int keyResId) {
        // Each call builds a fresh replay screen and returns the slides activity started by the
        // entry with the given key.
        ReplayFeatureActivity replay = Robolectric.setupActivity(ReplayFeatureActivity.class);
        return start(UpgradeSlideActivity.class,
                click(replay, key(keyResId)));
    }

    @Test
    public void whatsNewSlidesPageThroughAndClose() {
        UpgradeSlideActivity slides = openWhatsNew(R.string.preferences_key_replay_original);
        ViewPager pager = (ViewPager) slides.findViewById(ResourceIds.ViewIds.slideshow_root);
        // The original entry has two pages; each forward click moves one page on, and forward on
        // the last page finishes the activity.
        assertEquals(2, pager.getAdapter().getCount());
        for (int page = 0; page < 2; page++) {
            assertEquals(page, pager.getCurrentItem());
            assertFalse(slides.isFinishing());
            slides.findViewById(com.garrobex.pim.slideshow.R.id.slideshow_forward_view).performClick();
        }
        assertTrue(slides.isFinishing());
    }

    @Test
    public void darkThemeSlideCheckBoxSwitchesTheme() {
        UpgradeSlideActivity slides = openWhatsNew(R.string.preferences_key_replay_201808);
        LinearLayout body = (LinearLayout) slides.findViewById(com.garrobex.pim.slideshow.R.id.slideshow_body);
        // The check box is taken as the last child of the slide body; it starts unchecked, and
        // clicking it makes the dark flavour current.
        CheckBox useDark = (CheckBox) body.getChildAt(body.getChildCount() - 1);
        assertFalse(useDark.isChecked());
        useDark.performClick();
        ThemeManager themes = ThemeManager.getInstance(app);
        assertEquals(themes.getDarkFlavour(), themes.getCurrentFlavour());
    }

    @Test
    public void licencesScreenShowsLicenceText() throws Exception {
        AppCompatActivity legal = Robolectric.setupActivity(
                LegalPreferencesActivity.class);
        Activity licences = start(OpenSourceLicensesActivity.class,
                click(legal, key(R.string.commonui_preferences_OSL_key)));
        // The WebView is taken as the first child of the activity's content root.
        WebView page = (WebView) ((ViewGroup) licences.findViewById(android.R.id.content)).getChildAt(0);
        // The data last loaded into the page is decoded as UTF-8 before it is searched for the
        // licence titles.
        String html = URLDecoder.decode(shadowOf(page).getLastLoadData().data, "UTF-8");
        assertTrue(html.contains("Apache License"));
        assertTrue(html.contains("The MIT License"));
    }

    @Test
    public void backupReminderOfTheListFollowsTheSetting() {
        // Local notes make the list remind of backups.
        ContentValues values = new ContentValues();
        // A note saved with only a subject is enough for the list to show a backup reminder, found
        // by the design library's snackbar text id.
        values.put("subject", "Local");
        app.getContentResolver().insert(NotesUris.CONTENT_URI, values);
        ActivityController<NotesMainListActivity> list =
                Robolectric.buildActivity(NotesMainListActivity.class).setup();
        BackgroundWork.settle();
        assertNotNull(list.get().findViewById(android.support.design.R.id.snackbar_text));
        list.pause().stop().destroy();

        String backupKey = key(R.string.tasksnotesui_backup_reminders_key);
        ActivityController<BackupReminderPreferencesActivity> backup =
                Robolectric.buildActivity(BackupReminderPreferencesActivity.class).setup();
        // The reminder setting starts on; one click on its row turns it off.
        assertTrue(((TwoStatePreference) fragmentOf(backup.get()).findPreference(backupKey)).isChecked());
        click(backup.get(), backupKey);
        backup.pause().stop().destroy();

        list = Robolectric.buildActivity(NotesMainListActivity.class).setup();
        BackgroundWork.settle();
        // With the setting off, a newly created list shows no snackbar once background work
        // settles.
        assertNull(list.get().findViewById(android.support.design.R.id.snackbar_text));
        list.pause().stop().destroy();
    }
}
