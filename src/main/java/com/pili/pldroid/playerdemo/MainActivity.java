/*
 * Activity that puts a PLPlayerFragment into the video container and passes it the stream path and
 * a zoom flag in its arguments. Two views switch the fragment's zoom bar: big shows it and small
 * hides it.
 */
package com.pili.pldroid.playerdemo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

public class MainActivity extends Activity {
    //大號
    private View big;
    //小號
    private View small;

    private static final String DEFAULT_TEST_URL = "http://203.0.113.10:8585/live/10238/2016/12/30/15.21.15.060.flv";

    private View container;

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pldroidplayer_activity_main);
        big = findViewById(R.id.pldroidplayer_big);
        small = findViewById(R.id.pldroidplayer_small);
        container = findViewById(R.id.pldroidplayer_video_container);


        // Created before the listeners so they can capture it; the listeners act on it only after
        // the transaction below attaches it.
        PLPlayerFragment frag = new PLPlayerFragment();

        big.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frag.showZoomBar();
            }
        });

        small.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frag.hideZoomBar();
            }
        });


        // The activity is handed over before the fragment is attached.
        frag.setPluginContext(this);
        Bundle bundle = new Bundle();
        // Arguments are read by the fragment under the keys "videoPath" and "isZoom".
        bundle.putString("videoPath", DEFAULT_TEST_URL);
        bundle.putBoolean("isZoom", true);
        frag.setArguments(bundle);
        // commitAllowingStateLoss lets the replace go ahead even after state is saved, at the cost
        // of the transaction being lost if the activity is later restored.
        getFragmentManager().beginTransaction().replace(R.id.pldroidplayer_video_container, frag)
                .commitAllowingStateLoss();


    }

}
