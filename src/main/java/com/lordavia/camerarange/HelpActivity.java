/*
 * Shows the help screen and, when MyApp's variant check returns true, replaces the layout's title
 * image with an alternate drawable.
 */
package com.lordavia.camerarange;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.lordavia.common.MyApp;

public class HelpActivity extends AppCompatActivity {

    public ImageView titleImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        titleImage = (ImageView) findViewById(R.id.iv_title);
        if (MyApp.isVipVivoVariant()){
            titleImage.setImageResource(R.drawable.help_title_vivo);
        }
    }
}
