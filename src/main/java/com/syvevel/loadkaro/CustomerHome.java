package com.syvevel.loadkaro;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The map screen that MainActivity's "Go to map" opens.
 */
public class CustomerHome extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_home);
    }
}
