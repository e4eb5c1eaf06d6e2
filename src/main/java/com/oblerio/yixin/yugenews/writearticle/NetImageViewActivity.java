/*
 * Full-screen viewer for a remote image: same layout as the local viewer, but the "imageUrl" extra
 * goes straight to the drawee.
 */
package com.oblerio.yixin.yugenews.writearticle;

import android.os.Bundle;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.photoview.PhotoDraweeView;

public class NetImageViewActivity extends SlideAnimActivity{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_image_view);
        PhotoDraweeView pvImage = (PhotoDraweeView) findViewById(R.id.photo_drawee_view);;

        if(getIntent() != null){
            // The extra is used as-is as the URI string, unlike the local viewer, which builds a
            // file URI.
            pvImage.setImageURI(getIntent().getStringExtra("imageUrl"));
        }

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
