/*
 * Seeds the Firebase tree and the local user table, then resolves the package's launcher intent
 * and checks that both WritingContest and WritoFest start from it and show that data. The stub's
 * setValue stores at once, so every value is in place before either screen is built. The same
 * intent is then handed to each activity.
 */
package com.caltedor.official;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts each launcher screen as a launcher does, on stored data. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void bothLauncherScreensStartOnStoredData() {
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        root.child("contestdate/hour").setValue(23L);
        root.child("contestdate/min").setValue(5L);
        root.child("WritoFest/poster/img").setValue("http://localhost:9/poster.png");
        root.child("WritoFest/Rules/content").setValue("Write 500 words.");
        root.child("WritoFest/registrationstart").setValue("1");
        root.child("WritoFest/WritingStart").setValue("0");
        dbHelper helper = new dbHelper(RuntimeEnvironment.getApplication());
        for (String name : new String[] {"Old Name", "Asha Rao"}) {
            ContentValues user = new ContentValues();
            user.put("name", name);
            user.put("email", name.replace(" ", ".") + "@example.com");
            helper.getWritableDatabase().insert("user", null, user);
        }
        helper.close();
        // PicassoProvider is set up here so that Picasso has a context when WritoFest loads the
        // poster URL.
        Robolectric.setupContentProvider(PicassoProvider.class);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.caltedor.official");
        // Exactly two activities in the package must answer the launcher intent; a third one, or a
        // lost intent filter, fails here.
        assertEquals(2, RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).size());

        WritingContest contest = Robolectric.buildActivity(WritingContest.class, launcher).setup().get();
        assertEquals("Asha Rao", ((TextView) contest.findViewById(R.id.name)).getText().toString());
        assertEquals("Asha.Rao@example.com", ((TextView) contest.findViewById(R.id.email)).getText().toString());
        // The time text joins the stored hour and minute without padding, so 23 and 5 show as
        // "23:5 Hrs".
        assertEquals("23:5 Hrs", ((TextView) contest.findViewById(R.id.time_text)).getText().toString());

        WritoFest fest = Robolectric.buildActivity(WritoFest.class, launcher).setup().get();
        // Registration flag "1" leaves the register button enabled, and WritingStart "0" leaves
        // participation disabled.
        assertTrue(fest.findViewById(R.id.registerbtn).isEnabled());
        assertFalse(fest.findViewById(R.id.participatebtn).isEnabled());
    }
}
