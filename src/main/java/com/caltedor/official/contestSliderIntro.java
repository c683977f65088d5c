package com.caltedor.official;

import androidx.appcompat.app.AppCompatActivity;

/** Opened by the contest screens; empty here. */
public class contestSliderIntro extends AppCompatActivity {
}
