package com.photoselector.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.photoselector.R;
import com.photoselector.model.PhotoModel;
import com.photoselector.util.ExImageLoader;

/**
 * One tile of the photo grid: the photo and, in its corner, the tick box; the corner area takes
 * the tick taps, the photo the preview taps.
 */
public class PhotoItem extends FrameLayout {

    public ImageView ivPhoto;
    public CheckBox cbPhoto;
    public View check_layout;

    public PhotoItem(Context context) {
        super(context);
        // Inflated with attachToRoot true, so the layout's views become children of this frame.
        LayoutInflater.from(context).inflate(R.layout.images_photo_item, this, true);
        ivPhoto = (ImageView) findViewById(R.id.images_photo_image);
        cbPhoto = (CheckBox) findViewById(R.id.images_photo_check);
        check_layout = findViewById(R.id.images_photo_check_layout);
    }

    /**
     * Loads by path through the shared ExImageLoader.
     */
    public void setImageDrawable(PhotoModel photoModel) {
        ExImageLoader.getInstance().displayImage(photoModel.getOriginalPath(), ivPhoto);
    }

    @Override
    public void setSelected(boolean selected) {
        // The box is ticked along with the view state, so the tile's look and the checkbox never
        // differ.
        super.setSelected(selected);
        cbPhoto.setChecked(selected);
    }
}
