/*
 * Tests the WritoFest screen against the in-memory Firebase tree and a local HTTP server. The
 * server answers every poster request with 404 and records the path asked for. Each test starts
 * from a seeded poster URL, rules text and two "1" flags. The tests check the poster load, the
 * register and participate buttons against their flags, listener removal on destroy, back, and
 * rules updates. Changes reach the screen once the main looper is idled.
 */
package com.caltedor.official;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WritoFestTest {
    private final DatabaseReference fest = FirebaseDatabase.getInstance().getReference("WritoFest");
    /**
     * Filled on the server's own thread and drained with a timed poll, since Picasso makes its
     * requests off the main thread.
     */
    private final BlockingQueue<String> requested = new LinkedBlockingQueue<>();
    private HttpServer posters;

    /** Serves posters on this machine and notes each path asked for. */
    @Before
    public void storeFest() throws Exception {
        // Port 0 lets the system pick a free port, which poster() reads back for each URL.
        posters = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        posters.createContext("/", exchange -> {
            requested.add(exchange.getRequestURI().getPath());
            // A 404 with no body (length -1) makes the load fail, so the screen keeps its own
            // drawable, while the path is still recorded.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        posters.start();
        fest.child("poster/img").setValue(poster("first.png"));
        fest.child("Rules/content").setValue("Write 500 words.");
        fest.child("registrationstart").setValue("1");
        fest.child("WritingStart").setValue("1");
        // PicassoProvider is set up so that Picasso has a context when the screen loads the
        // poster.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void stopPosters() {
        posters.stop(0);
    }

    private String poster(String name) {
        // Builds a URL on the running server; it is only valid after the server has started.
        return "http://127.0.0.1:" + posters.getAddress().getPort() + "/" + name;
    }

    private WritoFest start() {
        return Robolectric.buildActivity(WritoFest.class).setup().get();
    }

    private static void change(DatabaseReference ref, Object value) {
        ref.setValue(value);
        // Stores the value, then idles the looper so the listener's posted snapshot reaches the
        // screen before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String snackbar(WritoFest activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void posterLoadsEachStoredUrl() throws Exception {
        WritoFest activity = start();
        // poll waits up to ten seconds and gives null on timeout, which fails the equality check.
        assertEquals("/first.png", requested.poll(10, TimeUnit.SECONDS));
        ImageView poster = activity.findViewById(R.id.eventimg);
        // After the failed load, the view still shows logofinal and the progress bar is hidden.
        assertEquals(R.drawable.logofinal, shadowOf(poster.getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressbarfest).getVisibility());

        // A new URL in the tree triggers a second load, seen on the server as /second.png.
        change(fest.child("poster/img"), poster("second.png"));
        assertEquals("/second.png", requested.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void registrationFollowsItsFlag() {
        // Set before start, so the first snapshot already disables registration.
        change(fest.child("registrationstart"), "0");
        WritoFest activity = start();
        View register = activity.findViewById(R.id.registerbtn);
        assertFalse(register.isEnabled());
        // performClick calls the click listener even on a disabled view, so this reaches the
        // screen's closed-registration message.
        register.performClick();
        assertEquals("Registrations are closed now!", snackbar(activity));

        // The Long 1 enables registration just as the seeded string "1" did.
        change(fest.child("registrationstart"), 1L);
        assertTrue(register.isEnabled());
        register.performClick();
        assertEquals(WritoFestRegister.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closedScreenNoLongerFollowsTheFlags() {
        WritoFest activity = Robolectric.buildActivity(WritoFest.class).setup().destroy().get();
        change(fest.child("registrationstart"), "0");
        // The listener was removed on destroy, so the button keeps the enabled state from the
        // seeded "1".
        assertTrue(activity.findViewById(R.id.registerbtn).isEnabled());
    }

    @Test
    public void participationFollowsItsFlag() {
        WritoFest activity = start();
        View participate = activity.findViewById(R.id.participatebtn);
        participate.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WritingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("writofest", intent.getStringExtra("contest"));

        // "closed" leaves participation disabled, as "0" does in LauncherTest.
        change(fest.child("WritingStart"), "closed");
        assertFalse(participate.isEnabled());
        participate.performClick();
        assertEquals("You can not participate right now. Wait for the right time!", snackbar(activity));
    }

    @Test
    public void backOpensMainAndClosesTheTask() {
        WritoFest activity = start();
        // Back must both start MainActivity and finish this screen.
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rulesShowAndFollowEachChange() {
        WritoFest activity = start();
        TextView rules = activity.findViewById(R.id.eventdesc);
        assertEquals("Write 500 words.", rules.getText().toString());
        // Each change to Rules/content replaces the shown text once the posted snapshot runs.
        change(fest.child("Rules/content"), "Write 800 words.");
        assertEquals("Write 800 words.", rules.getText().toString());
    }
}
