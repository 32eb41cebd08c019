/*
 * Flutter host activity whose onCreate only delegates to FlutterActivity and adds no behavior of
 * its own.
 */
package com.example.unions_233_flutter;

import android.os.Bundle;

import androidx.annotation.Nullable;

import io.flutter.embedding.android.FlutterActivity;

public class MainActivity extends FlutterActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
