package com.solvizo.autologin;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tv = new TextView(this);
        tv.setText("hello " + com.solvizo.autologin.official.R.string.androidx_startup);
        setContentView(tv);
    }
}
