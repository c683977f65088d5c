/*
 * Shows the WritoFest event page from the Firebase node WritoFest: a poster image loaded by
 * Picasso, the rules text, and two buttons. The enabled state of those buttons follows the
 * registrationstart and WritingStart flags. Each value listener is stored in a field so onDestroy
 * can detach it from the same path. Registration opens WritoFestRegister and participation opens
 * WritingActivity tagged writofest. A button that is not enabled shows a Snackbar instead.
 */
package com.caltedor.official;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

public class WritoFest extends AppCompatActivity{

    Button participate,regisbtn;
    DatabaseReference refrules,refparticipatebtn,refregisbtn,refposter;
    TextView eventdesc;
    String username,useremail,userphone;
    ImageView festimg;
    ProgressBar progressBarfest;
    ValueEventListener posterlistener,rulelistener,regislistener,participatelistener;

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity. finishAffinity then also finishes the
        // activities below it with the same affinity, leaving the newly started MainActivity.
        super.onBackPressed();
        startActivity(new Intent(this, MainActivity.class));
        finishAffinity();
    }

    /**
     * Listens on ref/img, whose value is the poster URL. Each change reloads the image, showing
     * logofinal until it arrives, and then hides the progress bar.
     */
    public void loadwordposter(DatabaseReference ref){
        // The catch covers only attaching the listener; onDataChange runs later, outside this try.
        try{
            DatabaseReference databaseReferenceposter = ref.child("img");
            posterlistener = databaseReferenceposter.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    String url = snapshot.getValue().toString();
                    Picasso.get().load(url)
                            .placeholder(R.drawable.logofinal)
                            .into(festimg);
                    progressBarfest.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }
        catch (Exception e){
            Snackbar.make(findViewById(android.R.id.content),"Server Error! Please try again in some time!",Snackbar.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This builds a new child reference to the same img path used in loadwordposter. It still
        // removes posterlistener because Firebase matches listeners by path.
        refposter.child("img").removeEventListener(posterlistener);
        refrules.removeEventListener(rulelistener);
        refregisbtn.removeEventListener(regislistener);
        refparticipatebtn.removeEventListener(participatelistener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_writo_fest);

        // festimg and progressBarfest are bound before loadwordposter registers its listener,
        // because that callback uses both.
        festimg=findViewById(R.id.eventimg);
        regisbtn=findViewById(R.id.registerbtn);
        progressBarfest=findViewById(R.id.progressbarfest);

        refposter = FirebaseDatabase.getInstance().getReference("WritoFest").child("poster");
        loadwordposter(refposter);

        refrules = FirebaseDatabase.getInstance().getReference("WritoFest").child("Rules").child("content");
        eventdesc = findViewById(R.id.eventdesc);
        rulelistener = refrules.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                eventdesc.setText(snapshot.getValue().toString());
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        participate = findViewById(R.id.participatebtn);

        // Rows are read in order, so the last row's values remain; column 3 is skipped here.
        dbHelper dbHelper = new dbHelper(this);
        Cursor cursor = dbHelper.alldata();
        if (cursor.getCount() == 0) {
        } else {
            while (cursor.moveToNext()) {
                username = cursor.getString(1);
                useremail = cursor.getString(2);
                userphone = cursor.getString(4);
            }
        }
        cursor.close();
        refparticipatebtn=FirebaseDatabase.getInstance().getReference("WritoFest").child("WritingStart");
        refregisbtn=FirebaseDatabase.getInstance().getReference("WritoFest").child("registrationstart");

        // Only the exact text 1 enables registration, and any other value disables it. Every
        // change in the database re-evaluates the flag.
        regislistener = refregisbtn.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                String regfest=snapshot.getValue().toString();
                if (regfest.equals("1")){
                    regisbtn.setEnabled(true);
                }
                else
                {
                    regisbtn.setEnabled(false);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // The same rule applies to WritingStart: 1 enables participate, and anything else disables
        // it.
        participatelistener = refparticipatebtn.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                String writingstart=snapshot.getValue().toString();
                if (writingstart.equals("1")){
                    participate.setEnabled(true);
                }
                else
                {
                    participate.setEnabled(false);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


            // Set only once, this listener checks the button's enabled state at click time, so
            // later flag changes take effect without registering it again.
            participate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(participate.isEnabled()){
                        Intent intent = new Intent(WritoFest.this, WritingActivity.class);
                        intent.putExtra("contest", "writofest");
                        startActivity(intent);
                    }
                    else
                    {
                        Snackbar.make(findViewById(android.R.id.content),"You can not participate right now. Wait for the right time!",Snackbar.LENGTH_LONG).show();
                    }
                }
            });

            // Opens WritoFestRegister only while the registrationstart flag has the button
            // enabled.
            regisbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (regisbtn.isEnabled()){
                        Intent intent=new Intent(WritoFest.this,WritoFestRegister.class);
                        startActivity(intent);
                    }
                    else
                    {
                        Snackbar.make(findViewById(android.R.id.content),"Registrations are closed now!",Snackbar.LENGTH_LONG).show();
                    }
                }
            });
    }
}
