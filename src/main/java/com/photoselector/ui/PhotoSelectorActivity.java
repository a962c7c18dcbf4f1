/*
 * Lists the device's recent photos in a five-column grid whose first tile is the camera. Tapping a
 * tile's tick adds it to or removes it from the adapter's selection, up to maxImage. Tapping the
 * photo opens ImageSlideActivity on all photo paths. Either tap on the camera tile calls
 * TakePhotoUtils.takePhoto, and this activity, registered as its listener, starts the camera app
 * in onTakePhoto. Both the done button and a successful camera shot end the activity through
 * finishWith, so the caller reads a single "photos" list either way.
 */
package com.photoselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.photoselector.R;
import com.photoselector.domain.PhotoSelectorDomain;
import com.photoselector.image.ImageSlideActivity;
import com.photoselector.model.PhotoModel;
import com.utils.TakePhotoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片：最近的图片（第一格为相机），最多选 key_max 张；点图片预览，完成后以 "photos" 返回所选图片；
 * 相机拍的照片也以 "photos" 返回
 */
public class PhotoSelectorActivity extends Activity implements View.OnClickListener,
        PhotoSelectorAdapters.OnCheckClickListener, PhotoSelectorAdapters.OnImageClickListener,
        TakePhotoUtils.OnTakePhotoListener {

    /**
     * Intent extra that gives the most photos that may be picked; when it is absent, onCreate uses
     * 9.
     */
    public static final String KEY_MAX = "key_max";
    private static final int COLUMNS = 5;
    private static final int REQUEST_CAMERA = 1;

    /**
     * Target file of the camera shot in progress: onTakePhoto sets it, and onActivityResult reads
     * it when the shot comes back.
     */
    private File cameraFile;

    private int maxImage;
    private TextView tvOk;
    private PhotoSelectorAdapters adapter;
    private List<PhotoModel> photos = new ArrayList<PhotoModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.images_photo_selector);
        maxImage = getIntent().getIntExtra(KEY_MAX, 9);
        tvOk = (TextView) findViewById(R.id.images_photo_ok);
        tvOk.setOnClickListener(this);
        findViewById(R.id.images_photo_back).setOnClickListener(this);

        RecyclerView gridView = (RecyclerView) findViewById(R.id.images_photo_grid);
        gridView.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        adapter = new PhotoSelectorAdapters(this, photos, getResources().getDisplayMetrics().widthPixels);
        adapter.setOnCheckClickListener(this);
        adapter.setOnImageClickListener(this);
        gridView.setAdapter(adapter);

        // 最近的图片，第一格是相机
        PhotoSelectorDomain.isRecent = true;
        // The camera tile is a PhotoModel with a null path at index 0. isCamera finds it by its
        // position while isRecent is true, not by the null path.
        List<PhotoModel> recent = new ArrayList<PhotoModel>();
        recent.add(new PhotoModel(null));
        recent.addAll(new PhotoSelectorDomain(this).getRecent());
        adapter.update(recent);
        updateOk();
        TakePhotoUtils.getInstance(this).setOnTakePhotoListener(this);
    }

    @Override
    protected void onDestroy() {
        TakePhotoUtils.getInstance(this).setOnTakePhotoListener(null);
        super.onDestroy();
    }

    @Override
    public void onTakePhoto() {
        // The shot is written to DCIM/Camera on external storage, named by the current time in
        // milliseconds.
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        folder.mkdirs();
        cameraFile = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled shot leaves the activity open. A finished one returns only that photo,
        // whatever is ticked in the grid.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            ArrayList<PhotoModel> taken = new ArrayList<PhotoModel>();
            taken.add(new PhotoModel(cameraFile.getAbsolutePath()));
            finishWith(taken);
        }
    }

    /**
     * PhotoModel is Serializable, so the whole ArrayList travels as one Serializable extra under
     * "photos".
     */
    private void finishWith(ArrayList<PhotoModel> photos) {
        Intent data = new Intent();
        data.putExtra("photos", photos);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Only position 0 is the camera tile, and only while the grid shows the recent photos.
     */
    private boolean isCamera(int position) {
        return position == 0 && PhotoSelectorDomain.isRecent;
    }

    private void updateOk() {
        // Fills the done label with the selected count and the maximum, for example 3 and 9.
        tvOk.setText(getString(R.string.images_photo_ok, adapter.getSelected().size(), maxImage));
    }

    @Override
    public void OnCheckClickListener(PhotoModel model, int position, PhotoItem photoItem) {
        if (isCamera(position)) {
            TakePhotoUtils.getInstance(this).takePhoto();
            return;
        }
        // The list returned by the adapter is changed in place. contains and remove match by path
        // through PhotoModel.equals.
        List<PhotoModel> selected = adapter.getSelected();
        if (selected.contains(model)) {
            selected.remove(model);
            photoItem.setSelected(false);
        } else if (selected.size() >= maxImage) {
            Toast.makeText(this, getString(R.string.images_photo_max, maxImage), Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(model);
            photoItem.setSelected(true);
        }
        updateOk();
    }

    @Override
    public void OnImageClickListener(List<PhotoModel> models, PhotoModel photoModel, int position, PhotoItem photoItem) {
        if (isCamera(position)) {
            TakePhotoUtils.getInstance(this).takePhoto();
            return;
        }
        // The viewer gets every path except the camera tile's, so its list holds real photos only.
        // currentData tells it which photo to open first.
        ArrayList<String> datas = new ArrayList<String>();
        for (int i = 0; i < models.size(); i++) {
            if (!isCamera(i)) {
                datas.add(models.get(i).getOriginalPath());
            }
        }
        Intent intent = new Intent(this, ImageSlideActivity.class);
        intent.putStringArrayListExtra("datas", datas);
        intent.putExtra("currentData", photoModel.getOriginalPath());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.images_photo_ok) {
            // A copy of the selection is sent, because finishWith takes an ArrayList.
            finishWith(new ArrayList<PhotoModel>(adapter.getSelected()));
        } else if (v.getId() == R.id.images_photo_back) {
            finish();
        }
    }
}
