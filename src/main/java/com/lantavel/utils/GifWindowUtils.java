/*
 * Shows a small preview window, usually an emoticon image or GIF, floating above a touched view or
 * touch point. Each constructor takes or inflates a root view and calls init, which prepares the
 * shared window parameters and the screen centre. parseScreenLocation turns a position into an
 * offset from that centre and stores it in mParams. The root view is then added to the
 * WindowManager, or relaid out if it already has a parent, and hide removes it. The methods that
 * take an EmoticonBean first load the bean's icon into image through setImage.
 */
package com.lantavel.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lantavel.bean.EmoticonBean;
import com.lantavel.utils.imageloader.ImageBase;
import com.lantavel.view.R;

public class GifWindowUtils {
    private Context mContext;
    private WindowManager mWindowManager;
    /**
     * Shared by every show and update call. Only x and y change after init.
     */
    private WindowManager.LayoutParams mParams;
    private View rootView;
    private ImageView image;
    /**
     * Half the screen width and height, taken at construction. Window positions are expressed as
     * offsets from this point.
     */
    private PointF centerPoint;
    private onShowListener listener;
    /**
     * Chooses the GIF layout in the two-argument constructor. It also shrinks the extra upward gap
     * in the four-argument parseScreenLocation from 20 to 10 pixels.
     */
    private boolean isGif = false;

    /**
     * init must run first, because it sets up mWindowManager and the centre point that every show and update
     * relies on.
     */
    public GifWindowUtils(Context context) {
        this.mContext = context;
        init();

        rootView = View.inflate(mContext, R.layout.gif_popup_window_layout, null);
        image = (ImageView) rootView.findViewById(R.id.im_gif);
    }

    public GifWindowUtils(Context context, boolean isGif) {
        this.mContext = context;
        this.isGif = isGif;
        init();
        if (isGif) {
            rootView = View.inflate(mContext, R.layout.gif_popup_window_layout_new, null);
        } else {
            rootView = View.inflate(mContext, R.layout.gif_popup_window_layout, null);
        }

        image = (ImageView) rootView.findViewById(R.id.im_gif);
    }

    /**
     * Uses the caller's view as the window content and does not look up image. The methods that
     * take an EmoticonBean load into image, so they need one of the other constructors.
     */
    public GifWindowUtils(Context context, View view) {
        this.mContext = context;
        rootView = view;
        init();
    }

    private void init() {
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mParams = new WindowManager.LayoutParams();
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // The window never takes focus or touches, so touch events keep reaching the views
        // underneath, such as a finger moving across the emoticon grid. The screen also stays on
        // while the window is shown.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        mParams.format = PixelFormat.TRANSLUCENT;
        // TYPE_PHONE is a system overlay type, so adding the window needs the system alert window
        // permission.
        mParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
        int screenHeight = mWindowManager.getDefaultDisplay().getHeight();
        centerPoint = new PointF();
        // For a 1080 by 1920 screen this is (540, 960).
        centerPoint.set(screenWidth / 2, screenHeight / 2);
    }

    /**
     * Adds the view without checking getParent, and WindowManager throws for a view added twice,
     * so the view must not already be shown. The update methods handle both cases.
     */
    public void show(View anchor) {
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int itemWidth = anchor.getWidth();
        int itemHeight = anchor.getHeight();
        // Passing half the width and the full height centres the popup on the anchor and raises it
        // above the anchor. For an anchor at (100, 1500), 120 pixels square, with the non-GIF
        // layout: x = 100 - 540 + 60 = -380 and y = 1500 - 960 - 120 - 20 = 400.
        int[] offset = parseScreenLocation(location[0], location[1], itemWidth / 2, itemHeight);
        mParams.x = offset[0];
        mParams.y = offset[1];
        mWindowManager.addView(rootView, mParams);
    }

    public void show(EmoticonBean bean, View anchor) {
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int itemWidth = anchor.getWidth();
        int itemHeight = anchor.getHeight();
        setImage(bean.getIconUri(), bean.isGif());
        int[] offset = parseScreenLocation(location[0], location[1], itemWidth / 2, itemHeight);
        mParams.x = offset[0];
        mParams.y = offset[1];
        mWindowManager.addView(rootView, mParams);
    }

    public void updateGifPopwindow(int x, int y) {
        int[] offset = parseScreenLocation(x, y);
        mParams.x = offset[0];
        mParams.y = offset[1];
        // An unattached view is added and an attached one is only moved, so these methods can be
        // called repeatedly while a finger moves.
        if (rootView.getParent() == null) {
            mWindowManager.addView(rootView, mParams);
        } else {
            mWindowManager.updateViewLayout(rootView, mParams);
        }
    }

    public void updateGifPopwindow(View anchor) {
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int width = anchor.getWidth();
        int height = anchor.getHeight();
        int[] offset = parseScreenLocation(location[0], location[1], width / 2, height);
        mParams.x = offset[0];
        mParams.y = offset[1];
        if (rootView.getParent() == null) {
            mWindowManager.addView(rootView, mParams);
        } else {
            mWindowManager.updateViewLayout(rootView, mParams);
        }
    }

    public void updateGifPopwindow(EmoticonBean bean, int x, int y) {
        setImage(bean.getIconUri(), bean.isGif());

        // Raises the popup 130 pixels above the touch point. If that goes above the top of the
        // screen, the centre-relative y plus the centre turns negative and the popup is hidden.
        int[] offset = parseScreenLocation(x, y, 0, 130);
        mParams.x = offset[0];
        mParams.y = offset[1];
        // With the centre at (540, 960) and the non-GIF layout, a touch at y 100 gives 100 - 960 -
        // 130 - 20 = -1010, and -1010 + 960 = -50, so the popup is hidden. A touch at y 1000 gives
        // -110, which is shown.
        if (mParams.y + centerPoint.y < 0) {
            hide();
        } else {
            if (rootView.getParent() == null) {
                mWindowManager.addView(rootView, mParams);
            } else {
                mWindowManager.updateViewLayout(rootView, mParams);
            }
        }
    }

    /**
     * Works like the two-int variant, but the caller's offsets replace the fixed +10 and -80.
     */
    public void updateGifPopwindow(int x, int y, int xError, int yError) {
        int[] offset = parseScreenLocation(x, y, xError, yError);
        mParams.x = offset[0];
        mParams.y = offset[1];
        if (rootView.getParent() == null) {
            mWindowManager.addView(rootView, mParams);
        } else {
            mWindowManager.updateViewLayout(rootView, mParams);
        }

    }

    /**
     * The image comes from the bean, and the position comes from the anchor exactly as in show.
     */
    public void updateGifPopwindow(EmoticonBean bean, View anchor, int x, int y) {
        int[] location = new int[2];
        anchor.getLocationInWindow(location);


        setImage(bean.getIconUri(), bean.isGif());

        int itemWidth = anchor.getWidth();
        int itemHeight = anchor.getHeight();
        int[] offset = parseScreenLocation(location[0], location[1], itemWidth / 2, itemHeight);
        mParams.x = offset[0];
        mParams.y = offset[1];
        if (rootView.getParent() == null) {
            mWindowManager.addView(rootView, mParams);
        } else {
            mWindowManager.updateViewLayout(rootView, mParams);
        }

    }


    public void hide() {
        // Does nothing when the view was never added or was already removed, since removeView
        // throws for a view the WindowManager does not hold.
        if (rootView != null && rootView.getParent() != null) {
            mWindowManager.removeView(rootView);
        }
    }

    public interface onShowListener {
        public void onShowWindow(View view);
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * A touch at (600, 1000) on a 1080 by 1920 screen gives (60 + 10, 40 - 80) = (70, -40), a
     * little right of and above the finger.
     */
    private int[] parseScreenLocation(int x, int y) {
        int[] location = new int[2];
        location[0] = (int) (x - centerPoint.x) + 10;
        location[1] = (int) (y - centerPoint.y) - 80;
        return location;
    }

    private int[] parseScreenLocation(int x, int y, int xError, int yError) {
        int[] location = new int[2];
        location[0] = (int) (x - centerPoint.x) + xError;
        // The GIF layout gets a 10 pixel gap and the other layout 20 pixels, on top of the
        // caller's yError.
        location[1] = (int) (y - centerPoint.y) - yError - (isGif ? 10 : 20);
        return location;
    }

    private void setImage(String url, boolean isGif) {
        Log.d("xgw2", "image:" + url);

        // A uri containing neither http nor www is treated as a local drawable. The name returned
        // by ImageBase.Scheme.DRAWABLE.crop is resolved to a resource id in this package.
        if (url.indexOf("http") == -1 && url.indexOf("www") == -1) {
            try {
            /* 下面是载入本地资源 */
                String drawable = ImageBase.Scheme.DRAWABLE.crop(url);
                // getIdentifier returns 0 when no drawable has that name.
                int id = mContext.getResources().getIdentifier(drawable, "drawable", mContext.getPackageName());
                Glide.with(mContext).load(id)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(image);
            } catch (IllegalArgumentException e) {
                // A bad resource is only logged, and no error reaches the caller.
                Log.d("kk", "resouce error...");
                Log.d("xgw2", "image:" + url);
            }

        } else {
            // Remote images ending in .gif are decoded as animated GIFs, and others load as a
            // single bitmap. SOURCE keeps the original downloaded data on disk, so repeated
            // previews of the same url skip the network.
            if (url.endsWith(".gif")) {
                Glide.with(mContext).load(url).asGif()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(image);
            } else {
                Glide.with(mContext).load(url).asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(image);
            }

        }

    }

}
