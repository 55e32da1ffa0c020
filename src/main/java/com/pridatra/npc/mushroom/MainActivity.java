/*
 * Shows a full-screen start screen with two buttons: one opens GridViewActivity and the other
 * closes this screen. The window is set up in setnotififull before any content view exists. Every
 * click plays the SoundControl sound and then dispatches on the clicked view's id.
 */
package com.pridatra.npc.mushroom;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.martin.pdmaster.PathDrawingView;
import com.pridatra.npc.mushroom.ui.GridViewActivity;
import com.pridatra.npc.mushroom.util.SoundControl;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private PathDrawingView pathDrawingView;
    private Button startview;
    private ServiceConnection connection;
    int i=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to run before setContentView, because requestWindowFeature is only accepted
        // before content is added to the window; reversing the two calls makes the feature request
        // fail.
        setnotififull();
        setContentView(R.layout.activity_main);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.vCancel).setOnClickListener(this);

    }
    @Override
    public void onClick(View v) {
        Intent intent=new Intent();
        // The sound plays before the switch, so it plays for both buttons, including the one that
        // closes the screen.
        SoundControl.init(this).play();
        switch (v.getId()) {
            case R.id.back:
                intent.setClass(MainActivity.this,GridViewActivity.class);
                // GridViewActivity receives 0 under the key "intentkey_value" and reads it on its
                // side.
                intent.putExtra("intentkey_value",0);
                startActivity(intent);
                break;
            case R.id.vCancel:
                finish();
                break;
        }
    }
    @SuppressLint("InlinedApi") public void setnotififull() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // On KitKat (API 19) and later the status bar is made translucent. On older releases the
        // translucent navigation flag is set instead; passing the same value as both flag and mask
        // changes only that one bit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);}
        else {getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
