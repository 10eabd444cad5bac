package com.drabetia.phrasebook;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plain base of WheelDialog.
 */
public class ActivityClass2 extends AppCompatActivity {
}
