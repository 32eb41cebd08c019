package com.solnevik.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.examda.library.glide.ImageGlideModule;
import com.example.tencent_live_package.R;

/**
 * Shows one picture (a local file or URL) under a title bar; the back button closes it.
 */
public class E04_CoolViewActivity extends Activity {

    /** type: the kind of picture; the only kind is 0, a picture at path. */
    public static void start(Activity activity, String title, int type, String path) {
        Intent intent = new Intent(activity, E04_CoolViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("path", path);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_e04_coolview);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        ImageGlideModule.showImageBitmap(getIntent().getStringExtra("path"), (ImageView) findViewById(R.id.imageView));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
