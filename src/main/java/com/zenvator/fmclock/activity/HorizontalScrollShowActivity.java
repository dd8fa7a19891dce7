/*
 * Shows the parcelable list passed in the launching intent as a horizontal gallery, wiring an
 * adapter and selection and click listeners onto it, and reports RESULT_OK to the caller when the
 * user backs out.
 */
package com.zenvator.fmclock.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.db.horitontal_scroll_show.HoritontalScrollShowInfo;
import com.zenvator.fmclock.widget.horizontal_scroll_show_component.GalleryView;
import com.zenvator.fmclock.widget.horizontal_scroll_show_component.ScrollShowAdapter;

import java.util.ArrayList;

@Deprecated
public class HorizontalScrollShowActivity extends Activity {
private ScrollShowAdapter adapter;
    GalleryView gallery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, so this call has
        // to stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_horizontal_scroll_show);

        Intent intent = getIntent();
        // Null if the launcher sent no "dataList" extra; the value is handed on unchecked.
        ArrayList<HoritontalScrollShowInfo> list = intent.getParcelableArrayListExtra("dataList");
        initGallery(list);
    }

    private void initGallery(ArrayList<HoritontalScrollShowInfo> list) {
        gallery = (GalleryView) findViewById(R.id.horitzonal_scroll_show_top_gallery);
        adapter =
                new ScrollShowAdapter(this, list);
        adapter.refresh();
        gallery.setAdapter(adapter);
        gallery.setOnItemSelectedListener(new GalleryItemSelectedListener(this));
        gallery.setOnItemClickListener(new GalleryItemClickListener(this));

    }

    @Override
    public void onBackPressed() {
        // Back always returns RESULT_OK, with no result data, to a caller that started this for a
        // result.
        setResult(RESULT_OK);
        finish();
    }
}
