/*
 * Tests the WritingContest screen against the in-memory Firebase tree, with contestdate set to
 * 23:00 before each test. They cover the profile text, the countdown and its ticks on the paused
 * main looper, the switch to the live state when the stored hour changes, listener removal on
 * destroy, the poster's pause toggle, the overflow menu, bottom navigation and back. A database
 * change reaches the screen only after the main looper is idled, because the stub posts each
 * snapshot there.
 */
package com.caltedor.official;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalTime;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WritingContestTest {
    private final DatabaseReference contestdate = FirebaseDatabase.getInstance().getReference("contestdate");

    /**
     * Hour and minute are rewritten before every test, so each test starts from 23:00 whatever an
     * earlier test stored, such as the hour -1.
     */
    @Before
    public void storeContestTime() {
        contestdate.child("hour").setValue(23L);
        contestdate.child("min").setValue(0L);
    }

    /**
     * setup() runs create through resume and drains the main looper, so the first snapshot is
     * already on screen when this returns.
     */
    private WritingContest start() {
        return Robolectric.buildActivity(WritingContest.class).setup().get();
    }

    private static String text(WritingContest activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Each call takes the next started intent off the queue, so a later check sees only the
     * activities started after it.
     */
    private static Intent nextStarted(WritingContest activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** What the countdown shows at the given minute of the day: the time left until the contest at 23:00. */
    private static String remaining(int minuteOfDay) {
        // Worked example: at 22:45 the minute of day is 1365, which leaves 15 minutes, and the
        // text is "00:15 hrs remaining".
        int left = 23 * 60 - minuteOfDay;
        return String.format(Locale.getDefault(), "%02d:%02d hrs remaining", left / 60, left % 60);
    }

    private static int minuteOfDay() {
        // Whole minutes since midnight from the wall clock; 09:07 gives 547.
        LocalTime now = LocalTime.now();
        return now.getHour() * 60 + now.getMinute();
    }

    @Test
    public void emptyTableLeavesProfileBlank() {
        // With no rows in the user table, the name and email views keep empty text.
        WritingContest activity = start();
        assertEquals("", text(activity, R.id.name));
        assertEquals("", text(activity, R.id.email));
    }

    @Test
    public void countdownShowsTimeLeftUntilTheContestAndTicks() {
        // Sampled before start so that a minute boundary crossed during setup can be told apart.
        int before = minuteOfDay();
        WritingContest activity = start();
        // The first tick comes just after the start, so whole minutes left show.
        String shown = text(activity, R.id.text_view_countdown);
        // If the text matches the minute sampled before start, that minute is kept; otherwise the
        // clock rolled over during setup and the current minute is used. For example, with 600
        // sampled, the expected text is for 601, which leaves 779 minutes: "12:59 hrs remaining".
        int at = shown.equals(remaining(before + 1)) ? before : minuteOfDay();
        assertEquals(remaining(at + 1), shown);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_view_countdown).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contesttxt).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.live).getVisibility());
        // Before the contest time, the start button is gone as well as disabled.
        Button start = activity.findViewById(R.id.button_start_pause);
        assertEquals(View.GONE, start.getVisibility());
        assertFalse(start.isEnabled());

        // Nearly an hour on, the minutes have run down to :00 and must borrow from the hours.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59 * 60 + 30));
        // idleFor moves the paused looper's clock forward and fires each queued tick. Continuing
        // the example, 59.5 minutes later the text is for minute 660, which leaves 720 minutes:
        // "12:00 hrs remaining".
        assertEquals(remaining(at + 60), text(activity, R.id.text_view_countdown));
    }

    @Test
    public void goesLiveWhenTheStoredHourChanges() {
        WritingContest activity = start();
        // A negative hour switches the screen to its live state, but only once idle() delivers the
        // posted snapshot.
        contestdate.child("hour").setValue(-1L);
        shadowOf(Looper.getMainLooper()).idle();
        // The time text shows the raw stored values, so hour -1 and minute 0 give "-1:0 Hrs".
        assertEquals("-1:0 Hrs", text(activity, R.id.time_text));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.text_view_countdown).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.contesttxt).getVisibility());
        for (int id : new int[] {R.id.live, R.id.participate, R.id.start_contest, R.id.button_start_pause}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertTrue(activity.findViewById(R.id.button_start_pause).isEnabled());
    }

    @Test
    public void closedScreenNoLongerFollowsTheContest() {
        // destroy() must remove the contestdate listener; if it stayed, the later change would
        // still rewrite time_text.
        WritingContest activity = Robolectric.buildActivity(WritingContest.class).setup().destroy().get();
        contestdate.child("hour").setValue(-1L);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("23:0 Hrs", text(activity, R.id.time_text));
    }

    @Test
    public void liveStartButtonOpensTheDailyContest() {
        // Stored before start, so the first snapshot already brings the live state and the start
        // button can be clicked.
        contestdate.child("hour").setValue(-1L);
        WritingContest activity = start();
        activity.findViewById(R.id.button_start_pause).performClick();
        Intent intent = nextStarted(activity);
        assertEquals(WritingActivity.class.getName(), intent.getComponent().getClassName());
        // The "contest" extra tells WritingActivity which contest to open: "daily" here, against
        // "writofest" from WritoFest.
        assertEquals("daily", intent.getStringExtra("contest"));
    }

    @Test
    public void tapPausesThePosterAndTheNextTapResumesIt() {
        KenBurnsView poster = start().findViewById(R.id.imagemain);
        poster.performClick();
        // Reads KenBurnsView's private mPaused field by reflection, so the name must match the
        // library's field.
        assertTrue(ReflectionHelpers.<Boolean>getField(poster, "mPaused"));
        poster.performClick();
        assertFalse(ReflectionHelpers.<Boolean>getField(poster, "mPaused"));
    }

    /**
     * Opens the popup from imageButton and clicks one row: 0 opens the intro, 1 opens mail. idle()
     * lets the popup show before Robolectric's latest popup window is read.
     */
    private static void chooseFromMenu(WritingContest activity, int position) {
        activity.findViewById(R.id.imageButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // performItemClick needs the row view, its position and its id, as a real tap would pass
        // them to the item listener.
        items.performItemClick(items.getChildAt(position), position, items.getItemIdAtPosition(position));
    }

    @Test
    public void menuOpensTheIntroAndTheMailChooser() {
        WritingContest activity = start();
        chooseFromMenu(activity, 0);
        assertEquals(contestSliderIntro.class.getName(), nextStarted(activity).getComponent().getClassName());

        chooseFromMenu(activity, 1);
        // The mail item goes through a chooser, so the SENDTO intent is read from the chooser's
        // EXTRA_INTENT.
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getScheme());
        assertEquals("contact@mailhost.example", mail.getData().getSchemeSpecificPart());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Regarding"));
    }

    @Test
    public void mailFailureShowsTheAddress() {
        WritingContest activity = start();
        // With checkActivities(true), startActivity throws ActivityNotFoundException when nothing
        // resolves the intent, which drives the screen into its failure path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        chooseFromMenu(activity, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The snackbar appears through the main looper, hence the idle before Material's
        // snackbar_text view is looked up.
        TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertTrue(snackbar.getText().toString().contains("contact@mailhost.example"));
    }

    @Test
    public void bottomNavigationOpensEachScreen() {
        WritingContest activity = start();
        BottomNavigationView navigation = activity.findViewById(R.id.navigationFive);
        int[] items = {R.id.home3, R.id.notification3, R.id.setting3};
        Class<?>[] screens = {MainActivity.class, Notification.class, Settings.class};
        for (int i = 0; i < items.length; i++) {
            // Each selected item must start its own screen, checked one at a time against the
            // matching class.
            navigation.setSelectedItemId(items[i]);
            assertEquals(screens[i].getName(), nextStarted(activity).getComponent().getClassName());
        }
    }

    @Test
    public void backOpensMainAndFinishes() {
        WritingContest activity = start();
        // Back must both start MainActivity and finish this screen.
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
