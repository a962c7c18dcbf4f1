/*
 * Abstract base fragment that builds its own view tree: a vertical root holding an optional action
 * bar above a content frame, which the subclass fills through onCreateContentView. The tree is
 * built once and kept in content. On later onCreateView calls it is reused unless recreateView()
 * says otherwise, and mFirst tells onActivityCreated whether to run title, back-logo and
 * onActivityPrepared setup. Navigation methods give each pushed fragment a random UUID as its
 * back-stack name and a start type. finish later pops back to that UUID from the manager the start
 * type points to. A Handler made in onCreate backs post and postDelayed and is cleared in
 * onDestroyView, so those calls need onCreate to have run first.
 */
package eldania.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.excoord.little.littleant_eldania.R;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;

import eldania.widget.ShadowFrameLayout;

/**
 * @Title: BaseFragment
 * @Description: 基础的fragment 封装了一些常用的设置与操作方法
 */
@SuppressLint("ValidFragment")
public abstract class BaseFragment extends AbstractFragment implements Backable {

    /**
     * Set to true in onDestroy and read through isDestroyed(), so subclasses can skip work that
     * arrives after teardown.
     */
    private boolean mIsDestroyed = false;

    /**
     * True when onCreateView built a new tree and false when it returned the cached one;
     * onActivityCreated only runs its setup while this is true.
     */
    protected boolean mFirst = true;

    public ViewGroup getActionBar() {
        return actionBar;
    }

    public void setActionBar(ViewGroup actionBar) {
        this.actionBar = actionBar;
    }

    /**
     * Filled in by onCreateView only when hasActionBar() is true; otherwise it stays null unless
     * setActionBar is called.
     */
    private ViewGroup actionBar;


    public String getUUID() {
        return uuid;
    }


    /**
     * Creates the Handler behind post, postDelayed and onDestroyView; the no-argument Handler
     * binds to the calling thread's looper, which here is the main thread.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler() ;
        Log.d("ClassName", "className:" + this.getClass().getSimpleName());

    }

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Back-stack entry name given by the navigation methods; finishControl pops back to the entry
     * with this name.
     */
    private String uuid;

    public String getStartType() {
        return type;
    }

    public void setStartType(String type) {
        this.type = type;
    }

    /**
     * TYPE_WINDOW or TYPE_CONTENT, set by the navigation methods. It stays null for fragments
     * shown through addFragment or replaceFragment, and then finish does nothing.
     */
    private String type;

    /**
     * CONTENT fragments sit in a child manager's content frame and are popped from the parent
     * fragment's child manager; WINDOW fragments sit in the activity's android.R.id.content and
     * are popped from the activity's manager.
     */
    public static final String TYPE_CONTENT = "CONTENT";
    public static final String TYPE_WINDOW = "WINDOW";

    protected boolean hasCreateNotes() {
        return true;
    }


    /**
     * Looks up the package, asks which activities in it answer ACTION_MAIN, and starts the first
     * one by explicit component. An unknown package raises NameNotFoundException, which is caught
     * and logged; a package with no such activity starts nothing.
     */
    @TargetApi(Build.VERSION_CODES.DONUT)
    protected void runApp(String pkgName) {
        if (getActivity() != null) {
            try {
                PackageInfo pi = getActivity()
                        .getPackageManager()
                        .getPackageInfo(pkgName, 0);

                Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
                resolveIntent.setPackage(pi.packageName);

                List<ResolveInfo> apps = getActivity().getPackageManager().queryIntentActivities(
                        resolveIntent, 0);

                // When the package has several ACTION_MAIN activities, the order of
                // queryIntentActivities decides which one is started.
                ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
                if (ri != null) {
                    String packageName = ri.activityInfo.packageName;
                    String className = ri.activityInfo.name;
                    Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                    ComponentName cn = new ComponentName(packageName, className);
                    launchIntent.setComponent(cn);
                    startActivity(launchIntent);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }


    public static final int keyDown = 0;
    public static final int keyOn = 1;


    protected boolean isTransparent() {
        return false;
    }

    protected boolean isDestroyed() {
        return mIsDestroyed;
    }

    private ViewGroup popContainer;
    private ViewGroup popContent;
    private View popTransparent;
    private View pop_alpha;

    protected boolean isPopupMode() {
        return false;
    }


    protected abstract boolean hasActionBar();

    /**
     * Root view kept across view destruction, so a new onCreateView can hand back the same tree;
     * it is rebuilt only when it is null or recreateView() returns true.
     */
    protected LinearLayout content;

    /**
     * Holds the subclass's content view, and its id makes it the target of addContentFragment and
     * findContentFragment.
     */
    protected ShadowFrameLayout mContentContainer;
    private View mLoading;


    /**
     * Final so subclasses get their setup through onActivityPrepared instead. A placeholder title
     * is shown first, then replaced by getTitle(). With the default getTitle() returning null, the
     * title ends up empty.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mFirst) {
            setTitle("请稍候...");

            // If hasActionBar() is false while hasBackLogo() is true, neither branch runs. If
            // hasBackLogo() is false, hideLogo is called, but it does nothing without action bar
            // views.
            if (hasActionBar() && hasBackLogo()) {
                setLogo(R.drawable.icon_back);
                getLogoContainer().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getActivity().onBackPressed();
                    }
                });
            } else if (!hasBackLogo()){
                hideLogo();
            }

            // onActivityPrepared runs only on the first build and only while attached; a reused
            // view tree skips it.
            if (getActivity() != null) {
                setTitle(this.getTitle(getActivity()));
                onActivityPrepared(savedInstanceState);
            }
        }
    }

    /**
     * Adds the fragment on top of whatever is in android.R.id.content, so the fragment underneath
     * stays in place. commitAllowingStateLoss keeps the commit from throwing after the activity
     * has saved its state.
     */
    public void coverFragment(BaseFragment fragment) {
        if (fragment != null) {
            if (getActivity() != null && !getActivity().isFinishing() && !((BaseActivity)getActivity()).isDead()) {            	
                fragment.setStartType(TYPE_WINDOW);
                fragment.setUUID(UUID.randomUUID().toString());
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .addToBackStack(fragment.getUUID())
                        .add(android.R.id.content, fragment)
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * Same as coverFragment, but with replace: the fragments in android.R.id.content are removed
     * until this back-stack entry is popped.
     */
    public void startFragment(BaseFragment fragment) {
        if (fragment != null) {
            if (getActivity() != null && !getActivity().isFinishing() && !((BaseActivity)getActivity()).isDead()) {            	
                fragment.setStartType(TYPE_WINDOW);
                fragment.setUUID(UUID.randomUUID().toString());
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .addToBackStack(fragment.getUUID())
                        .replace(android.R.id.content, fragment)
                        .commitAllowingStateLoss();
            }
        }
    }

    public void addContentFragment(BaseFragment fragment) {
        addContentFragment(fragment, false);
    }


    /**
     * Puts the fragment into the content_container frame of a child manager. With toParent, the
     * parent fragment's child manager is used, falling back to this fragment's own when there is
     * no parent. Without toParent, this fragment's own child manager is used. The new fragment's
     * parent is then the owner of that manager, which is the manager finishControl pops from.
     */
    public void addContentFragment(BaseFragment fragment, boolean toParent) {
        if (fragment != null) {
            if (getActivity() != null && !getActivity().isFinishing() && !((BaseActivity)getActivity()).isDead()) {            	
                fragment.setStartType(TYPE_CONTENT);
                fragment.setUUID(UUID.randomUUID().toString());
                BaseFragment fg = findContentFragment();

                FragmentManager fragmentManager;
                if (toParent) {
                    if (getParentFragment() != null){
                        fragmentManager = getParentFragment().getChildFragmentManager();
                    } else {
                        fragmentManager = getChildFragmentManager();
                    }

                } else {
                    fragmentManager = getChildFragmentManager();
                }


                if (fg != null) {
                    fragmentManager
                            .beginTransaction()
                            .addToBackStack(fragment.getUUID())
                            .replace(R.id.content_container, fragment)
                            .commitAllowingStateLoss();
                } else {
                    fragmentManager
                            .beginTransaction()
                            .addToBackStack(fragment.getUUID())
                            .replace(R.id.content_container, fragment)
                            .commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Like addContentFragment, but it targets the base_content container. With toParent it needs a
     * parent fragment, as there is no fallback to this fragment's own child manager.
     */
    public void addRootFragment(BaseFragment fragment, boolean toParent) {
        if (fragment != null) {
            if (getActivity() != null && !getActivity().isFinishing() && !((BaseActivity)getActivity()).isDead()) {            	
                fragment.setStartType(TYPE_CONTENT);
                fragment.setUUID(UUID.randomUUID().toString());
                BaseFragment fg = findContentFragment();

                FragmentManager fragmentManager;
                if (toParent) {
                    fragmentManager = getParentFragment().getChildFragmentManager();
                } else {
                    fragmentManager = getChildFragmentManager();
                }


                if (fg != null) {
                    fragmentManager
                            .beginTransaction()
                            .addToBackStack(fragment.getUUID())
                            .replace(R.id.base_content, fragment)
                            .commitAllowingStateLoss();
                } else {
                    fragmentManager
                            .beginTransaction()
                            .addToBackStack(fragment.getUUID())
                            .replace(R.id.base_content, fragment)
                            .commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Drops every pending runnable and message, so posted work does not run against a destroyed
     * view; the handler stays usable if a new view is built.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Marks the fragment destroyed and closes the loading dialog if one is showing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mIsDestroyed = true;
        dismissLoadingDialog();
    }

    /**
     * The subclass returns the view for the content frame, with main as its parent. It may return
     * null to leave the frame empty, for example when child fragments will fill it.
     */
    public abstract View onCreateContentView(LayoutInflater inflater, ViewGroup main);

    protected ViewGroup onCreateActionBar(LayoutInflater inflater, ViewGroup main){
        return null;
    }

    protected boolean recreateView(){
        return false;
    }
    /**
     * With the default true, the root swallows any touch its children leave unhandled, so touches
     * do not fall through to a fragment stacked underneath by coverFragment.
     */
    protected boolean isConsumeTouchEvent(){
        return true;
    }

    /**
     * Builds the action bar first and the content frame second, so in the vertical root the bar
     * sits on top and the frame takes the rest. Popup mode returns popContainer instead of the
     * root.
     */
    @SuppressWarnings({"deprecation", "ResourceType"})
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // When a cached root exists and recreateView() is false, the same tree is returned and
        // mFirst becomes false, so onActivityCreated skips its setup.
        if (content == null || recreateView()) {
            mFirst = true;
            content = new LinearLayout(inflater.getContext()) {
                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    return isConsumeTouchEvent() ? true :super.onTouchEvent(event);
                }
            };
            if (isScreenKeep()){
                content.setKeepScreenOn(true);
            }
            if (isTransparent()) {
                content.setBackgroundColor(inflater.getContext().getResources()
                        .getColor(android.R.color.transparent));
            }

            content.setOrientation(LinearLayout.VERTICAL);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            content.setLayoutParams(params);


            if (hasActionBar()) {
                // The bar is inflated with attachToRoot false so it gets the root's layout params,
                // then added by hand.
                actionBar = (ViewGroup) inflater.inflate(R.layout.actionbar_layout, content, false);
                mLogoView = (ImageView) actionBar.findViewById(R.id.logo);
                // The title id is taken from com.lantavel.view.R rather than from the app's R
                // class.
                mTitleView = (TextView) actionBar.findViewById(com.lantavel.view.R.id.title);
                mTitleLogo = (ImageView) actionBar.findViewById(R.id.title_logo);
                mRightLogo = (ImageView) actionBar.findViewById(R.id.right_logo);
                mRightLeftLogo = (ImageView) actionBar.findViewById(R.id.right_left_logo);
                mLogoContainer = actionBar.findViewById(R.id.logo_container);

                mRightText = (TextView) actionBar.findViewById(R.id.right_text);
                mLeftText = (TextView) actionBar.findViewById(R.id.left_text);
                
                // The back icon is set at build time; onActivityCreated may later hide it or
                // replace it.
                mLogoView.setImageResource(R.drawable.icon_back);
                content.addView(actionBar);
                this.setActionBar(actionBar);

                TextPaint paint = mTitleView.getPaint();
                paint.setFakeBoldText(true);
            }
            mContentContainer = new ShadowFrameLayout(inflater.getContext());
            // This id is what findContentFragment and the addContentFragment transactions look up,
            // so it must be set before any of them run.
            mContentContainer.setId(R.id.content_container);

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mContentContainer.setLayoutParams(lp);
            // Transparent fragments keep both the root and the frame see-through; others paint the
            // frame with main_bg_color.
            if (isTransparent()) {
                mContentContainer.setBackgroundColor(inflater.getContext().getResources()
                        .getColor(android.R.color.transparent));
            } else {
                mContentContainer.setBackgroundColor(getResources().getColor(R.color.main_bg_color));
            }
            content.addView(mContentContainer);
            View contentView = onCreateContentView(inflater, mContentContainer);
            if (contentView != null){
                mContentContainer.addView(contentView);
            }



        } else {
            mFirst = false;
        }
        return isPopupMode() ? popContainer : content;
    }


    /**
     * In popup mode, any configuration change hides popContainer.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isPopupMode()) {
            popContainer.setVisibility(View.GONE);
        }
    }

    protected boolean hasLoading() {
        return true;
    }


    protected boolean hasBackLogo() {
        return true;
    }

    public String getTitle(Context context) {
        return null;
    }

    private ImageView mTitleLogo;

    /**
     * Does nothing until the action bar views exist; showing text always hides the title logo.
     */
    public void setTitle(String str) {
        if (mTitleView != null && mTitleLogo != null) {
            mTitleLogo.setVisibility(View.GONE);
            mTitleView.setVisibility(View.VISIBLE);
            mTitleView.setText(str);
        }
    }


    private TextView mTitleView;
    private TextView mLeftText;

    private ImageView mLogoView;

    public TextView getLeftText() {
        return mLeftText;
    }

    /**
     * 获取左侧Logo
     */
    public ImageView getLogo() {
        return mLogoView;
    }


    private View mLogoContainer;

    /**
     * 获取左侧容器Container
     */
    public View getLogoContainer() {
        return mLogoContainer;
    }

    private ImageView mRightLogo;
    private ImageView mRightLeftLogo;

    /**
     * 获取右侧的Logo One
     */
    public ImageView getRightLogo() {
        return mRightLogo;
    }

    /**
     * 获取右侧的Logo Two
     */
    public ImageView getRightLeftLogo() {
        return mRightLeftLogo;
    }

    /**
     * 设置右侧的Logo One
     */
    public void setRightLogo(int res) {
        if (mRightLogo != null) {
            mRightLogo.setVisibility(View.VISIBLE);
            mRightLogo.setImageResource(res);
            mRightText.setVisibility(View.GONE);
        }
    }

    /**
     * 设置右侧的Logo Two
     */
    public void setRightLeftLogo(int res) {
        // Shows the right logo as well as the second logo, without changing the right logo's
        // image.
        if (mRightLeftLogo != null) {
            mRightLogo.setVisibility(View.VISIBLE);
            mRightLeftLogo.setVisibility(View.VISIBLE);
            mRightLeftLogo.setImageResource(res);
        }
    }

    private TextView mRightText;




    /**
     * 获取右侧的Text View
     */
    public TextView getRightText() {
        return mRightText;
    }

    /**
     * The reverse of setRightLogo: showing the text hides the right logo.
     */
    @SuppressLint("NewApi")
    public void setRightText(String text) {
        if (mRightText != null) {
            mRightText.setVisibility(View.VISIBLE);
            mRightText.setText(text);


            mRightLogo.setVisibility(View.GONE);
        }
    }


    /**
     * The left logo and the left text share the left slot, so each setter shows one and hides the
     * other.
     */
    public void setLogo(int res) {
        if (mTitleView != null && mLogoView != null) {
            mLogoView.setVisibility(View.VISIBLE);
            mLeftText.setVisibility(View.GONE);
            mLogoView.setImageResource(res);
        }
    }

    public void setLeftText(String s) {
        if (mTitleView != null && mLogoView != null) {
            mLogoView.setVisibility(View.GONE);
            mLeftText.setVisibility(View.VISIBLE);
            mLeftText.setText(s);
        }
    }
    
    /**
     * 隐藏左侧的文字菜单
     */
    public void hideLeftText() {
        if (mTitleView != null && mLogoView != null) {
            mLogoView.setVisibility(View.VISIBLE);
            mLeftText.setVisibility(View.GONE);
        }
    }
    
    /**
     * 隐藏右侧的文字菜单
     */
    public void hideRightText() {
        if (mRightText != null) {
            mRightText.setVisibility(View.GONE);
            mRightLogo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides both the left logo and the left text, leaving the left slot empty.
     */
    public void hideLogo() {
        if (mTitleView != null && mLogoView != null) {
            mLogoView.setVisibility(View.GONE);
            mLeftText.setVisibility(View.GONE);
        }
    }

    protected abstract void onActivityPrepared(Bundle savedInstanceState);

    /**
     * Returns null when content_container holds no fragment. Whatever fragment is there is cast to
     * BaseFragment, so it throws ClassCastException if that fragment is of another type.
     */
    public BaseFragment findContentFragment() {
        return (BaseFragment) getChildFragmentManager().findFragmentById(R.id.content_container);
    }

    public void finish() {
        finishControl();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The start type picks the manager: CONTENT pops from the parent fragment's child manager, any
     * other non-null type from the activity's. An inclusive pop by UUID removes this entry and
     * every entry added after it. For example, if B was pushed as u1 and C then as u2, B.finish()
     * removes both B and C. Nothing happens while detached or with a null start type.
     */
    private void finishControl() {
        Log.d("zgc6", "getActivity()" + getActivity());
        Log.d("zgc6", "getStartType()" + getStartType());
        if (getActivity() != null && getStartType() != null) {
        	
            if (getStartType().equals(TYPE_CONTENT)) {
                if (getParentFragment() != null && getParentFragment().getChildFragmentManager() != null) {
                    FragmentManager manager = getParentFragment().getChildFragmentManager();
                    checkOnsaved(manager);
                    manager.popBackStack(getUUID(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    
                }
            } else {
                if (getActivity().getSupportFragmentManager() != null){
                    FragmentManager manager = getActivity().getSupportFragmentManager();
                    checkOnsaved(manager);
                    manager.popBackStack(getUUID(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
        }
    }

    /**
     * Uses reflection to set the manager's private mStateSaved flag to false, so the popBackStack
     * after it is not rejected for being after onSaveInstanceState. If the field is absent, the
     * exception is printed and the flag stays as it was.
     */
    protected void checkOnsaved(FragmentManager manager)  {
        try {
            Field mStateSaved = manager.getClass().getDeclaredField("mStateSaved");
            mStateSaved.setAccessible(true);
            mStateSaved.set(manager, false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void finishActivity() {
        if (getActivity() != null && !getActivity().isDestroyed()) {
            getActivity().finish();
        }
    }

    /**
     * The bundle is not read in this class; this and finishBundle close the fragment the same way
     * finish does.
     */
    protected void finishForResult(Bundle bundle) {
        finish();
    }

    public void finishBundle(Bundle bundle) {
        finish();
    }

    /**
     * Returns true only after finishing a popup-mode or CONTENT fragment; WINDOW fragments and
     * fragments with a null start type return false so the caller can handle back itself.
     */
    @Override
    public boolean back() {
        boolean handle = false;

        if (isPopupMode() || TYPE_CONTENT.equals(getStartType())) {
            finish();
            handle = true;
        }

        return handle;

    }

    public boolean interceptBack() {
        return false;
    }

    public boolean isOnkeyDown() {
        return false;
    }

    public void onKeyDown(int type) {

    }

    private Handler mHandler;


    protected String onCreateEmptyMessage() {
        return null;
    }

    /**
     * Needs onCreate to have run, since mHandler is only created there.
     */
    public void post(Runnable run) {
        mHandler.post(run);
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    protected void postDelayed(Runnable run, long millis) {
        mHandler.postDelayed(run, millis);
    }

    protected boolean isScreenKeep(){
        return false;
    }

    /**
     * True only for landscape; portrait and undefined orientations give false.
     */
    public boolean isScreenChange() {
        Configuration configuration = this.getResources().getConfiguration(); //获取设置的配置信息
        int ori = configuration.orientation; //获取屏幕方向
        return ori == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Invalidates the whole tree, then draws the view into an ARGB_4444 bitmap of its size. At 2
     * bytes per pixel, a 100×200 view takes 40,000 bytes. It returns null when width or height is
     * 0, for example before layout.
     */
    protected Bitmap createViewBitmap(View view) {
        Bitmap bitmap = null;
        invalidateView(view);

        if (view.getWidth() != 0 && view.getHeight() != 0) {
            bitmap = Bitmap.createBitmap(view.getWidth(),
                    view.getHeight(), Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
        }
        return bitmap;
    }


    private static void gc() {
        System.gc();
        System.runFinalization();
    }

    /**
     * Depth-first: each view is invalidated before its children are visited.
     */
    protected void invalidateView(View view) {
        view.invalidate();
        if (view instanceof ViewGroup) {
            int count = ((ViewGroup) view).getChildCount();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    View v = ((ViewGroup) view).getChildAt(i);
                    invalidateView(v);
                }
            }
        }
    }

    /**
     * A single dialog instance, replaced only when none is showing, so repeated calls do not stack
     * dialogs.
     */
    private AlertDialog loadingDialog;

    public void showLoadingDialog() {
        showLoadingDialog(true);
    }

    /**
     * The dialog is shown first, then its content is swapped for the loading layout. The layout is
     * inflated against mContentContainer only to get layout params, not attached to it. Touching
     * outside never cancels it; cancelable false also blocks the back key.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showLoadingDialog(boolean cancelable) {
        if (getActivity() != null && (loadingDialog == null || !loadingDialog.isShowing())) {
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                builder = new AlertDialog.Builder(getActivity(), R.style.loading_dialog);
            } else {
                builder = new AlertDialog.Builder(getActivity());
            }
            loadingDialog = builder.show();
            loadingDialog.setCanceledOnTouchOutside(false);
            if (!cancelable) {
                loadingDialog.setCancelable(false);
            }
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.loading_layout_smooth, mContentContainer, false);

            view.setVisibility(View.VISIBLE);
            loadingDialog.setInverseBackgroundForced(false);
            loadingDialog.setContentView(view);
        }
    }

    public void dismissLoadingDialog() {
        if (getActivity() != null && loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Passed on to the host BaseActivity; does nothing while detached.
     */
    public void setWindowAlpha(float bgAlpha) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.setWindowAlpha(bgAlpha);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }
    
    // 判断当前的进程是否在前台
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
	public boolean isAppOnForeground() {
    	// Needs an attached activity. It looks for a running process named after this package with
    	// foreground importance, and gives false when the system returns no process list.
    	ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
    	String packageName = getActivity().getPackageName();

    	List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
    	if (appProcesses == null) {
    	return false;
    	}
    	
    	for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
    	if (appProcess.processName.equals(packageName)
    	&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
    		  return true;
    		}
    	}
    	return false;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
	/**
	 * No back-stack entry, UUID or start type is set, so finish cannot remove this fragment;
	 * removeFragment does.
	 */
	public void addFragment(@IdRes int mapId, BaseFragment f){
    	if (getActivity() != null && !((BaseActivity)getActivity()).isDead() && getActivity().getSupportFragmentManager() != null) {
    		getActivity().getSupportFragmentManager()
    				.beginTransaction()
    				.add(mapId,f)
    				.commitAllowingStateLoss();
    	}
    }
    
    public void replaceFragment(@IdRes int mapId, BaseFragment f){
    	if (getActivity() != null && !((BaseActivity)getActivity()).isDead() && getActivity().getSupportFragmentManager() != null) {
    		getActivity().getSupportFragmentManager()
    		.beginTransaction()
    		.replace(mapId,f)
    		.commitAllowingStateLoss();
    	}
    }
    
 /**
  * Removes the fragment found in the container only if it is not detached; an empty container does
  * nothing.
  */
 public void removeFragment(@IdRes int mapId){
    	if (getActivity() != null && !((BaseActivity)getActivity()).isDead() && getActivity().getSupportFragmentManager() != null) {
    		FragmentManager fm = getActivity().getSupportFragmentManager();
    		Fragment f = fm.findFragmentById(mapId);
    		if (f != null && !f.isDetached()){
    			if (getActivity() != null && !((BaseActivity)getActivity()).isDead()) {
	    			fm.beginTransaction()
	    					.remove(f)
	    					.commitAllowingStateLoss();
    			}
    		}
    	}
    }
 
 public boolean isControlLeave() {
     return false;
 }
 
 public void onUserLeaveHint() {
     
 }
 
 /**
  * Both listener methods pass through to the host BaseActivity and need an attached activity.
  */
 public void addRequestPermissionListener(BaseActivity.onRequestPermissionListener l) {
     ((BaseActivity) getActivity()).addRequestPermissionsListener(l);
 }
 
 public void removeRequestPermissionListener(BaseActivity.onRequestPermissionListener l) {
     ((BaseActivity) getActivity()).removeRequestPermissionsListener(l);
 }
 
 /**
  * Checks whether this app's own package holds the permission, using PackageManager rather than a
  * runtime permission call.
  */
 public boolean checkSelfPermission(String permissionName) {
     //如果应用程序拥有这个权限，返回的是PERMISSION_GRANTED
     return (getActivity().getPackageManager().checkPermission(permissionName,getActivity().getPackageName())
             == PackageManager.PERMISSION_GRANTED);
 }
 //设置成为全屏模式
 protected void requestFullScreen(){
     // Sets FLAG_FULLSCREEN on the activity window; needs an attached activity.
     getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
             WindowManager.LayoutParams.FLAG_FULLSCREEN);
 }
 
 
 //退出全屏模式
 protected void requestCancelFullScreen(){
     // Masks FLAG_FULLSCREEN out of the window attributes and writes them back, then also clears
     // FLAG_LAYOUT_NO_LIMITS.
     WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
     attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
     getActivity().getWindow().setAttributes(attrs);
     getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
 }
}
