/*
 * Shows the daily writing contest screen: a secure window with a panning header image, the locally
 * stored user's name and email, and a countdown or live state driven by the contest start time in
 * the Firebase node contestdate. Each change to that node cancels any running timer and compares
 * the current hour with the stored hour. It then either shows the live views with an enabled
 * button that opens WritingActivity tagged daily, or starts a CountDownTimer whose ticks rewrite
 * the remaining-time text. onDestroy detaches the Firebase listener and cancels the timer, and a
 * popup menu and bottom navigation bar lead to other screens.
 */
package com.caltedor.official;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.flaviofaria.kenburnsview.RandomTransitionGenerator;
import com.flaviofaria.kenburnsview.Transition;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WritingContest extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener {
    String date;
    ImageButton imageButton;
    TextView name,email,time,live,participate;
    String username,useremail,userarea,userphone;

    private CountDownTimer mCountDownTimer;
    private boolean mTimerRunning;

    /**
     * This is 20 hours in milliseconds (72,000,000 / 3,600,000). The live branch loads it, so
     * updateCountDownText then computes the time left until hour 20.
     */
    private static final long START_TIME_IN_MILLIS = 72000000;

    private TextView mTextViewCountDown;
    TextView contest,startcontest;
    private Button mButtonStartPause;

    /**
     * Shared by startTimer, resetTimer and updateCountDownText. The listener sets it to the target
     * time of day as milliseconds since midnight, and each tick overwrites it with the timer's
     * remaining time.
     */
    private long mTimeLeftInMillis = START_TIME_IN_MILLIS;
    /**
     * Tracks whether the header image is panning; it starts true so the first tap pauses.
     */
    private Boolean moving=true;
    KenBurnsView kenBurnsView;

    DatabaseReference mRef;
    ValueEventListener mListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window's content out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_writing_contest);
        mRef = FirebaseDatabase.getInstance().getReference().child("contestdate");
        contest=findViewById(R.id.contesttxt);
        startcontest=findViewById(R.id.start_contest);
        mButtonStartPause = findViewById(R.id.button_start_pause);
        BottomNavigationView mNavigationFive = findViewById(R.id.navigationFive);
        mNavigationFive.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        kenBurnsView = findViewById(R.id.imagemain);

        AccelerateDecelerateInterpolator decelerate = new AccelerateDecelerateInterpolator();
        // Each random pan and zoom lasts 10 seconds (10*1000 ms) with ease-in, ease-out pacing.
        RandomTransitionGenerator generator = new RandomTransitionGenerator(10*1000,decelerate);
        kenBurnsView.setTransitionGenerator(generator);

        kenBurnsView.setTransitionListener(onTransitionListener());

        // A tap toggles between pause and resume, and moving remembers which call comes next.
        kenBurnsView.setOnClickListener(v -> {if(moving){
            kenBurnsView.pause();
            moving=false;
        }
        else
        {
            kenBurnsView.resume();
            moving=true;
        }
        });

        imageButton=findViewById(R.id.imageButton);
        name=findViewById(R.id.name);
        email=findViewById(R.id.email);
        time=findViewById(R.id.time_text);
        live=findViewById(R.id.live);
        participate=findViewById(R.id.participate);

        imageButton.setOnClickListener(this::showPopup);

        // Rows are read in order, so the last row's fields win. With no rows the four fields stay
        // null.
        dbHelper dbHelper=new dbHelper(this);
        Cursor cursor=dbHelper.alldata();
        if(cursor.getCount()==0){
        }else{
            while(cursor.moveToNext()){
                username=cursor.getString(1);
                useremail=cursor.getString(2);
                userarea=cursor.getString(3);
                userphone=cursor.getString(4);
            }
        }
        cursor.close();
        name.setText(username);
        email.setText(useremail);

        // The returned listener is kept so onDestroy can remove it. Firebase calls onDataChange
        // once with the current value and again on every change.
        mListener = mRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // hour and min are read as text, which must parse as integers a few lines
                    // below.
                    String hour=snapshot.child("hour").getValue().toString();
                    String min=snapshot.child("min").getValue().toString();
                    time.setText(hour+":"+min+" Hrs");

                    int inthour= Integer.parseInt(hour);
                    int intmin= Integer.parseInt(min);
                    mTextViewCountDown = findViewById(R.id.text_view_countdown);
                    mButtonStartPause = findViewById(R.id.button_start_pause);
                    // These give the current hour and minute in the device's default time zone.
                    // They are captured once per data change and passed unchanged to every later
                    // text update.
                    SimpleDateFormat sdf = new SimpleDateFormat("HH");
                    SimpleDateFormat sdfmin = new SimpleDateFormat("mm");
                    int currhr= Integer.parseInt(sdf.format(new Date()));
                    int currmin=Integer.parseInt(sdfmin.format(new Date()));
                    // Cancelling first stops a second data change from leaving two timers writing
                    // the same TextView.
                    if(mCountDownTimer!=null) mCountDownTimer.cancel();
                    // Only a current hour strictly past the stored hour counts as live; an equal
                    // hour takes the countdown branch.
                    if(currhr>inthour){
                        mTextViewCountDown.setVisibility(View.INVISIBLE);
                        contest.setVisibility(View.INVISIBLE);
                        startcontest.setVisibility(View.VISIBLE);
                        participate.setVisibility(View.VISIBLE);
                        live.setVisibility(View.VISIBLE);
                        // Loads 20 hours into the countdown. For example, at 19:15 the hidden
                        // countdown text becomes (20-19)*60+0-15 = 45 minutes, shown as 00:45.
                        resetTimer(currhr,currmin);
                        mButtonStartPause.setEnabled(true);
                    }
                    else{
                        mTextViewCountDown.setVisibility(View.VISIBLE);
                        participate.setVisibility(View.INVISIBLE);
                        live.setVisibility(View.INVISIBLE);
                        startcontest.setVisibility(View.INVISIBLE);
                        contest.setVisibility(View.VISIBLE);
                        mButtonStartPause.setEnabled(false);
                        mButtonStartPause.setVisibility(View.GONE);
                        // The countdown branch hides and disables the button, so the click
                        // listener below only takes effect in the live branch.
                        // It counts down to the stored time.
                        mTimeLeftInMillis = (inthour*60+intmin)*60000L;
                        startTimer(currhr,currmin);
                    }
                    // This runs on each data change, and setOnClickListener replaces the previous
                    // listener, so only one is ever active.
                    mButtonStartPause.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(WritingContest.this, WritingActivity.class);
                            intent.putExtra("contest", "daily");
                            startActivity(intent);
                        }
                    });
                    // Writes the text at once so it is correct before the first tick. For example,
                    // stored 18:30 at 14:10 gives (18-14)*60+30-10 = 260 minutes, shown as 04:20.
                    updateCountDownText(currhr,currmin);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    /**
     * Both callbacks are empty, so transitions trigger no work here.
     */
    private KenBurnsView.TransitionListener onTransitionListener(){
        return new KenBurnsView.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {

            }

            @Override
            public void onTransitionEnd(Transition transition) {

            }
        };
    }

    /**
     * Bound to imageButton. Item clicks from the menu come back to this activity's
     * onMenuItemClick.
     */
    public void showPopup(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.setOnMenuItemClickListener(this);
        popup.inflate(R.menu.contest_menu);
        popup.show();
    }

    private void startTimer(int currhr,int currmin) {
        // Counts down from mTimeLeftInMillis at a 1-second interval. The captured currhr and
        // currmin stay fixed while mTimeLeftInMillis falls, so the shown time drops by one minute
        // for each elapsed minute.
        mCountDownTimer = new CountDownTimer(mTimeLeftInMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTimeLeftInMillis = millisUntilFinished;
                updateCountDownText(currhr,currmin);
            }

            @Override
            public void onFinish() {
                // When the countdown reaches zero, the button is hidden.
                mTimerRunning = false;
                mButtonStartPause.setVisibility(View.INVISIBLE);
            }
        }.start();

        mTimerRunning = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching and cancelling here stops Firebase and timer callbacks from touching the views
        // of a destroyed activity.
        mRef.removeEventListener(mListener);
        if(mCountDownTimer!=null) mCountDownTimer.cancel();
    }

    @Override
    public void onBackPressed() {
        // Back always goes to MainActivity and finishes this screen instead of returning to the
        // previous one.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void resetTimer(int currhr,int currmin) {
        mTimeLeftInMillis = START_TIME_IN_MILLIS;
        updateCountDownText(currhr,currmin);
        mButtonStartPause.setVisibility(View.VISIBLE);
    }

    // Shows the remaining time offset by the current hour and minute, the minutes borrowing from
    // the hours
    private void updateCountDownText(int currhr,int currmin) {
        // minutes is the remainder within the hour and hours is the count of whole hours. For
        // example, 66,600,000 ms is 1110 minutes, which gives hours 18 and minutes 30.
        int minutes = (int) ((mTimeLeftInMillis / (1000*60)) % 60);
        int hours   = (int) (mTimeLeftInMillis / (1000*60*60));
        int left = (hours-currhr)*60+minutes-currmin;
        // left is in minutes, and it is split back into hours and minutes with integer division
        // and remainder.
        String timeLeftFormatted = String.format(Locale.getDefault(),"%02d:%02d",left/60,left%60);
        mTextViewCountDown.setText(timeLeftFormatted+" hrs remaining");

    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Handled items return false and unknown ids return true.
        switch (item.getItemId()) {
            case R.id.item2:
               startActivity(new Intent(WritingContest.this,contestSliderIntro.class));
                return false;
            case R.id.item3:
                try {
                    // ACTION_SENDTO with a mailto Uri limits the chooser to email apps, and the
                    // subject is prefilled.
                    final Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                            Uri.fromParts(
                                    "mailto", "contact@mailhost.example", null));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Regarding The CalteDor Android app");
                    startActivity(Intent.createChooser(emailIntent, null));
                }
                catch (Exception e){
                    Snackbar.make(findViewById(android.R.id.content),"Necessary packages, not available on your device! " +
                            "Kindly contact us directly at \"contact@mailhost.example\"", Snackbar.LENGTH_LONG).show();
                }
                return false;
            default:
                return true;
        }
    }

    /**
     * Each item starts its activity without finishing this one. Returning true for every item,
     * including unknown ids, marks the tapped item as selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.home3:
                    Intent  inte = new Intent(WritingContest.this, MainActivity.class);
                    startActivity(inte);
                    break;
                case R.id.notification3:
                    Intent notification = new Intent(WritingContest.this,Notification.class);
                    startActivity(notification);
                    break;

                case R.id.setting3:
                    Intent i = new Intent(WritingContest.this, Settings.class);
                    startActivity(i);
                    break;

            }
            return true;
        }
    };
}
