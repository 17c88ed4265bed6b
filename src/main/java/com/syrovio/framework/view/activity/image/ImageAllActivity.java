/*
 * Screen that hosts an ImageFragment in a simple container and passes the launching intent's
 * extras to it unchanged. The key and mode constants are there for callers that build that intent;
 * this class does not read them itself.
 */
package com.syrovio.framework.view.activity.image;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.kstake.downloader.R;
import com.obleria.downloader.ui.main.ImageFragment;

import com.syrovio.framework.view.activity.BaseActivity;

public class ImageAllActivity extends BaseActivity {

    public static final String KEY_PHOTO_DISPLAY_TYPE = "key_photo_display_type";
    public static final String KEY_PHOTO_DISPLAY_PATH = "key_photo_display_path";
    public static final String KEY_MEDIA_DISPLAY_TYPE = "key_media_display_type";

    public static final int DISPLAY_CHOOSE_0 = 0;
    public static final int DISPLAY_SHOW_1 = 1;
    public static final int DISPLAY_DELETE_2 = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_container);

        Fragment fragment = ImageFragment.newInstance(getIntent().getExtras());
        // replace puts the fragment into the simple_fragment container, swapping out any fragment
        // already there, under the tag "tag".
        getSupportFragmentManager().beginTransaction().replace(R.id.simple_fragment, fragment, "tag").commit();
    }
}
