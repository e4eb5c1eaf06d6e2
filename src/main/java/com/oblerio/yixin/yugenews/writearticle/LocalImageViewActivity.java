/*
 * Full-screen viewer for an image on local storage: it inflates the shared image-view layout and
 * hands the file named by the "localImagePath" intent extra to the zoomable PhotoDraweeView.
 */
package com.oblerio.yixin.yugenews.writearticle;

import android.net.Uri;
import android.os.Bundle;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.photoview.PhotoDraweeView;

import java.io.File;

public class LocalImageViewActivity extends SlideAnimActivity{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_image_view);
        PhotoDraweeView pvImage = (PhotoDraweeView) findViewById(R.id.photo_drawee_view);;

        if(getIntent() != null){
            String localImagePath = getIntent().getStringExtra("localImagePath");
            // The raw path is wrapped as a file URI so the drawee loads it from disk rather than
            // from the network.
            pvImage.setPhotoUri(Uri.fromFile(new File(localImagePath)));
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
