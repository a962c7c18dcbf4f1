/*
 * Shows a full-screen, swipeable photo viewer in one of two modes: a list of image URLs, or a list
 * of HandOut objects whose pages also offer buttons that open their notes. The constructors store
 * their inputs through keepArguments, onCreate reads them back, and onActivityPrepared finds the
 * starting index and then calls bindImageViewPager, which installs the matching adapter and the
 * page counter. Both adapters recycle page views through their own stack, and a tap on either kind
 * of page closes the viewer. In URL mode a long press opens a context menu whose download item is
 * handled in onContextItemSelected, which saves the image and registers it with the media store.
 */
package eldania.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.excoord.little.littleant_eldania.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.photoselector.image.ImageViewPager;
import com.utils.ExUploadImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import eldania.LocalClassApp;
import eldania.bean.HandOut;
import eldania.bean.Users;
import eldania.utils.ResUtils;
import eldania.utils.ToastUtils;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 笔记和当前疑问，查看图片
 */
public class NotesPhotoFragment extends PagerItemFragment {

    protected ViewGroup rootView;
    private ImageViewPager viewPager_notes;
    private TextView count_notes;
    protected ImageSlideAdapter slideadapter;
    /**
     * Index of the page to open first; it stays 0 when currentUrl or handOut is not found in its
     * list.
     */
    private int currentPosition;
    /**
     * Starts as an empty list, so in URL mode keepArguments stores an empty list and the index -1
     * for handOut.
     */
    private List<HandOut> handouts = new ArrayList<HandOut>();
    private List<String> urlList;  //上传到的图片
    private String currentUrl;  //当前该张图片
    /**
     * Set by the three-argument URL constructor or restored in onCreate; when true,
     * onCreateContentView asks the pager's parent not to intercept touch events.
     */
    private boolean isPiGai;
    private Map<String, Users> maps;
    /**
     * Handout to open first; it survives recreation only as its index in handouts.
     */
    private HandOut handOut;
    /**
     * Selects the mode: true uses handouts and ImageHandoutAdapter, false uses urlList and
     * ImageSlideAdapter.
     */
    private boolean isHandout;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        rootView = (ViewGroup) inflater.inflate(R.layout.notes_photo_layout, container, false);
        viewPager_notes = (ImageViewPager) rootView.findViewById(R.id.viewPager_notes);
        count_notes = (TextView) rootView.findViewById(R.id.count_notes);
        if (isPiGai) {   //如果是批改，图片滑动有冲突，锁住
            // Stops the pager's parent from intercepting touch events, so drags on the images stay
            // with the pager.
            viewPager_notes.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return rootView;
    }

    @TargetApi(Build.VERSION_CODES.DONUT)
    public String getPagerCurrentUrl() {
        // Valid only in URL mode, after bindImageViewPager has created slideadapter; it returns
        // the URL shown on the current page.
        return slideadapter.getData().get(viewPager_notes.getCurrentItem());
    }

    /**
     * No-argument constructor for when the system recreates the fragment; its state then comes
     * from the saved arguments in onCreate.
     */
    public NotesPhotoFragment() {
    }

    /**
     * The constructors keep their data in the arguments, so a fragment the system recreates gets
     * it back in onCreate.
     */
    public NotesPhotoFragment(List<String> urlList, String currentUrl) {
        this.urlList = urlList;
        this.currentUrl = currentUrl;
        keepArguments();
    }

    public NotesPhotoFragment(List<String> urlList, String currentUrl, boolean isPiGai) {
        this.urlList = urlList;
        this.currentUrl = currentUrl;
        this.isPiGai = isPiGai;
        keepArguments();
    }

    public NotesPhotoFragment(List<String> urlList, Map<String, Users> maps, String currentUrl) {
        this.currentUrl = currentUrl;
        this.urlList = urlList;
        this.maps = maps;
        keepArguments();
    }

    public NotesPhotoFragment(List<HandOut> handouts, HandOut handOut, boolean isHandout) {
        this.handOut = handOut;
        this.handouts = handouts;
        this.isHandout = isHandout;
        keepArguments();
    }

    /**
     * Copies the collections into ArrayList and HashMap, which are Serializable, so
     * putSerializable can hold them whatever list or map type the caller passed.
     */
    private void keepArguments() {
        Bundle args = new Bundle();
        args.putSerializable("urlList", urlList == null ? null : new ArrayList<String>(urlList));
        args.putString("currentUrl", currentUrl);
        args.putBoolean("isPiGai", isPiGai);
        args.putSerializable("maps", maps == null ? null : new HashMap<String, Users>(maps));
        args.putSerializable("handouts", handouts == null ? null : new ArrayList<HandOut>(handouts));
        // handOut is stored as its position in handouts rather than as an object, so after restore
        // it refers to the same element of the restored list; indexOf gives -1 when handOut is
        // null or absent, e.g. in URL mode, where handouts is the empty default.
        args.putInt("handOut", handouts == null ? -1 : handouts.indexOf(handOut));
        args.putBoolean("isHandout", isHandout);
        setArguments(args);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every constructor with parameters sets the arguments, and the system restores them on
        // recreation, so this rewrites the same values in the first case and fills the fields in
        // the second.
        Bundle args = getArguments();
        if (args != null) {
            urlList = (List<String>) args.getSerializable("urlList");
            currentUrl = args.getString("currentUrl");
            isPiGai = args.getBoolean("isPiGai");
            maps = (Map<String, Users>) args.getSerializable("maps");
            handouts = (List<HandOut>) args.getSerializable("handouts");
            // A negative stored index (-1) means no handout was chosen, so handOut becomes null;
            // otherwise the element at that index is taken from the restored list, e.g. a stored 2
            // gives handouts.get(2).
            handOut = args.getInt("handOut") < 0 ? null : handouts.get(args.getInt("handOut"));
            isHandout = args.getBoolean("isHandout");
        }
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // Finds where the starting item sits in its list; with duplicates the last match wins, and
        // with no match currentPosition keeps its earlier value, 0 on a fresh fragment. E.g.
        // urlList [a, b, c] with currentUrl b gives 1.
        if (!isHandout) {
            if (urlList != null) {
                for (int i = 0; i < urlList.size(); i++) {
                    if (urlList.get(i).equals(currentUrl)) {
                        currentPosition = i;
                    }
                }
            }
        } else {
            if (handouts != null) {
                for (int i = 0; i < handouts.size(); i++) {
                    // After a restore handOut is an element taken from handouts itself, so equals
                    // finds its index even when HandOut does not override equals.
                    if (handouts.get(i).equals(handOut)) {
                        currentPosition = i;
                    }
                }
            }
        }

        // Runs only after currentPosition is known, because bindImageViewPager opens the pager at
        // that index.
        bindImageViewPager();

    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @TargetApi(Build.VERSION_CODES.DONUT)
    private void bindImageViewPager() {
        // Attached before the adapter; it shows the counter as the 1-based position over the
        // total, e.g. position 2 in a list of 5 shows 3/5.
        viewPager_notes.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (!isHandout) {
                    count_notes.setText(position + 1 + "/" + urlList.size());
                } else {
                    count_notes.setText(position + 1 + "/" + handouts.size());
                }

            }


            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
        // In URL mode no adapter is set when urlList is null; only this branch keeps its adapter
        // in slideadapter, which getPagerCurrentUrl reads.
        if (!isHandout) {
            if (urlList != null) {
                slideadapter = new ImageSlideAdapter(urlList, getActivity());
                viewPager_notes.setAdapter(slideadapter);
            }
        } else {
            ImageHandoutAdapter imageHandoutAdapter = new ImageHandoutAdapter(handouts, getActivity());
            viewPager_notes.setAdapter(imageHandoutAdapter);

        }
        // false jumps straight to the page without the scroll animation.
        viewPager_notes.setCurrentItem(currentPosition, false);
        // The counter is also set directly here, since the page listener may not be called when
        // the pager is already on the requested page, e.g. currentPosition 0.
        if (!isHandout) {
            count_notes.setText(currentPosition + 1 + "/" + urlList.size());
        } else {
            count_notes.setText(currentPosition + 1 + "/" + handouts.size());
        }

    }

    /**
     * Pager adapter for handout mode: each page shows a handout image, plus red and blue buttons
     * that open that handout's notes.
     */
    public class ImageHandoutAdapter extends PagerAdapter {
        private List<HandOut> resources;
        Context context;
        /**
         * Query suffix that marks a thumbnail URL; instantiateItem strips it so the full image is
         * loaded.
         */
        private static final String THUMBNAIL_PATH = "?size=300x300"; // 缩略图分辨率参数

        ImageHandoutAdapter(List<HandOut> resources, Context context) {
            this.resources = resources;
            this.context = context;
        }

        @Override
        public int getCount() {
            return resources.size();
        }

        public List<HandOut> getData() {
            return resources;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
            // so all pages are rebuilt from the list.
            return POSITION_NONE;
        }

        /**
         * Removes the page view and pushes it onto useViews, so instantiateItem can reuse it
         * instead of inflating a new one.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
            synchronized (useViews) {
                useViews.add((View) object);
            }
        }

        @SuppressLint("NewApi")
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A recycled view keeps the listeners and button visibility of its earlier page, so
            // each of them is set again below for this position.
            View view;
            synchronized (useViews) {
                if (useViews.size() <= 0) {
                    view = initView();
                } else {
                    view = useViews.pop();
                }
            }
            final HandOut handOut = resources.get(position);
            final PhotoView photoView = (PhotoView) view.findViewById(com.lantavel.view.R.id.touchimage);

            LinearLayout redImage = (LinearLayout) view.findViewById(R.id.redImage);
            LinearLayout blueImage = (LinearLayout) view.findViewById(R.id.blueImage);
            // With no notes both buttons are hidden; otherwise each one shows only when hasKongBai
            // or hasDangqian reports true.
            if (handOut.getNotes() == null || handOut.getNotes().size() == 0) {
                redImage.setVisibility(View.GONE);
                blueImage.setVisibility(View.GONE);
            } else {
                if (handOut.hasKongBai()) {   //1.空白笔记
                    blueImage.setVisibility(View.VISIBLE);
                } else {
                    blueImage.setVisibility(View.GONE);
                }

                if (handOut.hasDangqian()) {  //2.当前疑问
                    redImage.setVisibility(View.VISIBLE);
                } else {
                    redImage.setVisibility(View.GONE);
                }
            }

            redImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Collects the paths of notes whose type is 1 and opens them in a titled
                    // viewer that starts at the first path.
                    List<String> dangqianUrls = new ArrayList<String>();
                    for (int i = 0; i < handOut.getNotes().size(); i++) {
                        if (handOut.getNotes().get(i).getType() == 1) {
                            dangqianUrls.add(handOut.getNotes().get(i).getPath());
                        }
                    }
                    startFragment(new TitledNotesPhotoFragment(dangqianUrls, dangqianUrls.get(0), "当前疑问"));

                }
            });

            blueImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same as the red button, but for notes whose type is 0.
                    List<String> kongbaiUrls = new ArrayList<String>();
                    for (int i = 0; i < handOut.getNotes().size(); i++) {
                        if (handOut.getNotes().get(i).getType() == 0) {
                            kongbaiUrls.add(handOut.getNotes().get(i).getPath());
                        }
                    }

                    startFragment(new TitledNotesPhotoFragment(kongbaiUrls, kongbaiUrls.get(0), "当前笔记"));
                }
            });


            // A tap anywhere on the photo closes the viewer.
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    finish();
                }
            });

            String path;
            // E.g. a.jpg?size=300x300 becomes a.jpg, so the full-size image is loaded; a path
            // without the suffix is used as it is.
            if (handOut.getPath().contains(THUMBNAIL_PATH)) { // 看大图，拿到原始图片没有缩略图的样式
                path = handOut.getPath().replace(THUMBNAIL_PATH, "");
            } else {
                path = handOut.getPath();
            }
            // The photo becomes visible only once the image has loaded, and is hidden again on
            // failure.
            ExUploadImageUtils.getInstance(getActivity()).display(path, photoView, new ExUploadImageUtils.OnImageLoadListener() {
                @Override
                public void success() {
                    photoView.setVisibility(View.VISIBLE);
                }

                @Override
                public void failed() {
                    photoView.setVisibility(View.INVISIBLE);

                }

                @Override
                public void successForResult(Bitmap bitmap) {

                }
            });
            // The view was inflated without being attached, so it is added to the pager here and
            // returned as the page key that isViewFromObject compares.
            container.addView(view);
            return view;
        }

        /**
         * Stack of page views released by destroyItem, kept per adapter instance.
         */
        private LinkedList<View> useViews = new LinkedList<View>();

        @SuppressLint("NewApi")
        private View initView() {
            // viewPager_notes is passed as parent only to get layout parameters; with attachToRoot
            // false, adding the view is left to instantiateItem.
            return LayoutInflater.from(context).inflate(R.layout.notes_image, viewPager_notes, false);
        }
    }

    /**
     * A handout's notes of one kind, with the action bar and the given title. Named rather than
     * anonymous because the support library only adds public static fragment classes.
     */
    public static class TitledNotesPhotoFragment extends NotesPhotoFragment {
        /**
         * Title shown in the action bar, restored from the arguments after recreation.
         */
        private String title;

        public TitledNotesPhotoFragment() {
        }

        public TitledNotesPhotoFragment(List<String> urlList, String currentUrl, String title) {
            super(urlList, currentUrl);
            this.title = title;
            // getArguments returns the bundle the super constructor made in keepArguments, so the
            // title is saved beside the URL list.
            getArguments().putString("title", title);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (getArguments() != null) {
                title = getArguments().getString("title");
            }
        }

        @Override
        protected boolean hasActionBar() {
            return true;
        }

        @Override
        public String getTitle(Context context) {
            return title;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only the download item does anything, but every selected item is reported as handled by
        // returning true.
        if (item.getItemId() == R.id.menu_download) {
            // The URL comes from the intent attached to the menu item when the long-pressed page
            // built the menu.
            String url = item.getIntent().getStringExtra("url");
            HttpUtils http = new HttpUtils();
            // A random UUID file name keeps downloads from overwriting each other in the save
            // folder.
            File file = new File(LocalClassApp.getSaveImagesFolder(), UUID.randomUUID().toString() + ".webp");
            http.download(url, file.getAbsolutePath(), true, true, new RequestCallBack<File>() {
                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    // The viewer may be closed by now: the application context outlives it.
                    ToastUtils.getInstance(LocalClassApp.getContext()).show(ResUtils.getString(R.string.save_success));
                    // Registering the file path in MediaStore's DATA column makes the saved image
                    // appear in the device gallery.
                    ContentResolver contentResolver = LocalClassApp.getContext().getContentResolver();
                    ContentValues values = new ContentValues(1);
                    values.put(MediaStore.Images.Media.DATA, responseInfo.result.getAbsolutePath());
                    contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    ToastUtils.getInstance(LocalClassApp.getContext()).show(ResUtils.getString(R.string.save_failed));
                }
            });
        }
        return true;
    }

    /**
     * Pager adapter for URL mode: it loads each URL into a PhotoView and offers a download on long
     * press.
     */
    public class ImageSlideAdapter extends PagerAdapter {
        private List<String> resources;
        private Context context;

        ImageSlideAdapter(List<String> resources, Context context) {
            this.resources = resources;
            this.context = context;
        }

        @Override
        public int getCount() {
            return resources.size();
        }

        public List<String> getData() {
            return resources;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getItemPosition(Object object) {
            // As in ImageHandoutAdapter, every page is rebuilt on each data change.
            return POSITION_NONE;
        }

        /**
         * Detaches the page and keeps its view for reuse by instantiateItem.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
            synchronized (useViews) {
                useViews.add((View) object);
            }
        }

        @SuppressLint("NewApi")
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            synchronized (useViews) {
                if (useViews.size() <= 0) {
                    view = initView();
                } else {
                    view = useViews.pop();
                }
            }
            final String url = resources.get(position);
            final PhotoView photoView = (PhotoView) view.findViewById(com.lantavel.view.R.id.touchimage);
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    finish();
                }
            });
            ExUploadImageUtils.getInstance(getActivity()).display(url, photoView, new ExUploadImageUtils.OnImageLoadListener() {
                @Override
                public void success() {
                    photoView.setVisibility(View.VISIBLE);
                }

                @Override
                public void failed() {
                    photoView.setVisibility(View.INVISIBLE);

                }

                @Override
                public void successForResult(Bitmap bitmap) {

                }
            });
            // The context-menu listener is installed at press time and captures this page's URL,
            // since a recycled view would otherwise keep an earlier page's URL.
            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    photoView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                        @Override
                        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                            new MenuInflater(getActivity()).inflate(R.menu.menu_image, menu);
                            MenuItem menuItem = menu.findItem(R.id.menu_download);
                            // The URL travels on the menu item's intent, where
                            // onContextItemSelected reads it back.
                            Intent intent = new Intent();
                            intent.putExtra("url", url);
                            menuItem.setIntent(intent);
                        }
                    });
                    photoView.showContextMenu();
                    return true;
                }
            });
            container.addView(view);
            return view;
        }

        /**
         * Recycle stack for this adapter, filled by destroyItem and drained by instantiateItem.
         */
        private LinkedList<View> useViews = new LinkedList<View>();

        @SuppressLint("NewApi")
        private View initView() {
            return LayoutInflater.from(context).inflate(R.layout.notes_image, viewPager_notes, false);
        }
    }

}
