package com.caltedor.official;

import androidx.appcompat.app.AppCompatActivity;

/** A screen that the contest screens open; what it shows is not part of this code. */
public class contestSliderIntro extends AppCompatActivity {
}
