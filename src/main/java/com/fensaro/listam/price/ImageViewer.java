/*
 * Loads the extra's address with Glide straight into the image view and shows the error drawable
 * when the load fails; ItemsTest opens this screen from an item's gallery slide, passing that
 * upload's image address.
 */
package com.fensaro.listam.price;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fensaro.listam.R;

//shows one gallery image, whose address comes in the "url" extra
public class ImageViewer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        Glide.with(this)
                .load(getIntent().getStringExtra("url"))
                .apply(new RequestOptions().error(R.drawable.ic_error))
                .into((ImageView) findViewById(R.id.img_photo));
    }
}
