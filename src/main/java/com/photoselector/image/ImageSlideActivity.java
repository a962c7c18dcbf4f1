package com.photoselector.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.photoselector.R;
import com.photoselector.image.smoothimage.SmoothImageView;
import com.photoselector.util.ExImageLoader;
import com.utils.ExUploadImageUtils;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

@SuppressLint("DefaultLocale")
public class ImageSlideActivity extends FragmentActivity {
	private TextView count;
	private ViewPager viewPager;
	private List<String> datas;
	private String currentData;
	private int currentPosition;
	private ImageSlideAdapter slideadapter;
	public SmoothImageView smoothImageView;
	public interface OnImageLongClickListener {
		void onImageLongClick(View view,String imgpath);
	}
	private OnImageLongClickListener mListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageslid);
		count = (TextView) findViewById(R.id.count);
		viewPager = (ViewPager) findViewById(R.id.viewflow);
		smoothImageView = (SmoothImageView) findViewById(R.id.smoothImageView);
		Bundle bundle = getIntent().getExtras();
		datas = bundle.getStringArrayList("datas");
		currentData = bundle.getString("currentData");
		if (datas != null && datas.size() > 0) {
			// If currentData is not in the list, indexOf gives -1 and the counter reads 0/n. If
			// datas is null or empty, the position stays 0.
			currentPosition = datas.indexOf(currentData);
			Log.d("zgc8", "currentPosition:" + currentPosition);
		}
		// In smooth mode the pager is hidden and never bound, so the page listener and adapter are
		// not set.
		if(isSmoothImg()){
			viewPager.setVisibility(View.INVISIBLE);
		}else{
			bindImageViewPager();
		}
	}
	
	public void setOnImageLongClickListener(OnImageLongClickListener listener) {
		this.mListener = listener;
	}

	public void bindImageViewPager() {
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						Log.d("zgc7", "onPageScrolled:" + position);
					}

					@Override
					public void onPageSelected(int position) {
						Log.d("zgc7", "onPageSelected:" + position);
						// The counter is 1-based: position 0 of 5 shows "1/5".
						count.setText(position + 1 + "/" + datas.size());
						
						// Returns false in this class, so this branch runs only when a subclass
						// overrides isSmoothImg.
						if(isSmoothImg()){
							ExUploadImageUtils.getInstance(ImageSlideActivity.this).display(
									datas.get(position), smoothImageView);
							// Posts the selected page index on the default bus for any subscriber.
							EventBus.getDefault().post(position);
						}
					}

					@Override
					public void onPageScrollStateChanged(int state) {
						Log.d("zgc7", "onPageScrollStateChanged:" + state);
					}
				});
		slideadapter = new ImageSlideAdapter(datas, ImageSlideActivity.this);
		viewPager.setAdapter(slideadapter);
		// Jumps straight to the start image without a scroll animation.
		viewPager.setCurrentItem(currentPosition, false);
		// Set here as well because setCurrentItem does not call onPageSelected for the first page.
		count.setText(currentPosition + 1 + "/" + datas.size());
	}

	public class ImageSlideAdapter extends PagerAdapter {

		ImageSlideAdapter(List<String> resources, Context context) {
			this.resources = resources;
			this.context = context;
		}

		private List<String> resources;
		// Page views removed from the pager, kept for reuse
		private LinkedList<View> reusableViews = new LinkedList<View>();
		Context context;

		@Override
		public int getCount() {
			return resources.size();
		}

		public List<String> getData() {
			return resources;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager rebuild every page whenever
			// notifyDataSetChanged is called.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
			// Views dropped by the pager go into this pool so instantiateItem can reuse them
			// instead of inflating new ones.
			synchronized (reusableViews) {
				reusableViews.add((View) object);
			}
		}

		@Override
		@SuppressLint("NewApi")
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			// Reuses a pooled page view when one is left, else inflates a new one; either way the
			// image and long-click listener are set again below.
			synchronized (reusableViews) {
				if (reusableViews.size() <= 0) {
					view = initView();
				} else {
					view = reusableViews.pop();
				}
			}
			final String imagePath = resources.get(position);
			final PhotoView photoView = ((PhotoView) view.findViewById(R.id.touchimage));
			if(isSmoothImg()){
				ExUploadImageUtils.getInstance(ImageSlideActivity.this).loadImg(imagePath, photoView, new RequestListener<String, GlideDrawable>(){
					@Override
					public boolean onException(Exception e, String model,Target<GlideDrawable> target, boolean isFirstResource) {
						photoView.setVisibility(View.INVISIBLE);
						// Returning false lets the loader handle the failure in its usual way
						// after the view is hidden.
						return false;
					}
					@Override
					public boolean onResourceReady(GlideDrawable resource,String model, Target<GlideDrawable> target,boolean isFromMemoryCache, boolean isFirstResource) {
						photoView.setVisibility(View.VISIBLE);
						return false;
					}
				});
				
			}else{
				ExImageLoader.getInstance().displayImage(imagePath, photoView,new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// Hides the view while loading. A failed or cancelled load leaves it
						// hidden.
						photoView.setVisibility(View.GONE);
					}
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}
					@Override
					public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
						photoView.setVisibility(View.VISIBLE);
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			}
			photoView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (mListener != null) {
						mListener.onImageLongClick(photoView, imagePath);
					}
					// Returning true consumes the long press even when no listener is set.
					return true;
				}
			});
			container.addView(view);
			return view;
		};

		@SuppressLint("NewApi")
		private View initView() {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflated without attaching to the pager, so instantiateItem can add it itself.
			View view = inflater.inflate(R.layout.image_item, viewPager,false);
			PhotoView imageView = (PhotoView) view.findViewById(R.id.touchimage);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View view, float x, float y) {
					// A tap goes through back handling in smooth mode and finishes the activity
					// otherwise.
					if(isSmoothImg()){
						onBackPressed();
					}else{
						finish();
					}
				}
			});
			return view;
		}

	}
	
	// Subclasses may override this to show images in the smooth image view
	public boolean isSmoothImg(){
		return false;
	}
}
