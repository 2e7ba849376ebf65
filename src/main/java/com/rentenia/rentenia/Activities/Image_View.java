/*
 * Shows one image on the whole screen. Glide fills the layout's ImageView from the link passed in
 * the Intent extra "Image_Link".
 */
package com.rentenia.rentenia.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.rentenia.rentenia.R;

public class Image_View extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);

        ImageView imageView = findViewById(R.id.image_view_full);
        // Glide loads the image off the main thread and ties the request to this activity's
        // lifecycle.
        Glide.with(Image_View.this).load(getIntent().getStringExtra("Image_Link")).into(imageView);
    }
}
