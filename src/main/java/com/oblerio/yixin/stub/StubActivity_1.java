/*
 * An empty activity that adds nothing to SlideAnimActivity's onCreate and has no layout of its
 * own.
 */
package com.oblerio.yixin.stub;

import android.os.Bundle;

import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;


public class StubActivity_1 extends SlideAnimActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
