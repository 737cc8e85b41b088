package ru.gartezo.videovtope.tutorial;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ru.gartezo.videovtope.R;

/** The catalog screen that Load opens in catalog mode. */
public class tutorial_main extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_main);
    }
}
