/*
 * Hosts a file-picking screen. onCreate reads the picker options from the launching Intent, builds
 * one FileChooseFragment from them and puts it into the layout's fragment container, keeping a
 * reference to it. onBackPressed uses getCurrentFragment to collect the nested fragments under
 * android.R.id.content and offers the press to them. If none of them handles it, the back stack is
 * popped, or the kept picker fragment gets the press when little is left. Before a pop,
 * checkOnsaved resets the manager's saved-state flag by reflection.
 */
package eldania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.excoord.little.littleant_eldania.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import eldania.base.BaseActivity;
import eldania.base.BaseFragment;
import eldania.base.TabHostFragment;
import eldania.fragment.FileChooseFragment;
import eldania.fragment.PagerFragment;

public class FileChooseActivity extends BaseActivity {

    private FileChooseFragment fragment;
    /**
     * Intent extra keys read in onCreate; each of the four HAS_ flags defaults to true when
     * absent.
     */
    public static final  String HAS_MUSIC = "isHasMusic";
    public static final  String HAS_PHOTO = "isHasPhoto";
    public static final  String HAS_VIDEO = "isHasVideo";
    public static final  String HAS_FILE = "isHasFile";
    public static final String FILE_FILTER = "file_filter";
    public static final String CHOOSE_NUM = "chooseNum";
    public static final String CHOOSE_NAME = "chooseFileName";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //过滤条件在这里改 true为有,false为无
        setContentView(R.layout.file_activity_layout);
        Intent intent = getIntent();
        boolean isHasMusic = intent.getBooleanExtra(HAS_MUSIC,true);
        boolean isHasPhoto = intent.getBooleanExtra(HAS_PHOTO, true);
        boolean isHasVideo = intent.getBooleanExtra(HAS_VIDEO, true);
        boolean isHasFile = intent.getBooleanExtra(HAS_FILE, true);
        String fileFilter = intent.getStringExtra(FILE_FILTER);
        // Without this extra the picker is given a limit of 6.
        int chooseNum = intent.getIntExtra(CHOOSE_NUM, 6);
        String chooseName = intent.getStringExtra(CHOOSE_NAME);


        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // A null or empty chooseName both fall back to the label "上传", so callers may omit the
        // extra.
        fragment = new FileChooseFragment(isHasMusic, isHasPhoto, isHasVideo, isHasFile,
                (chooseName==null || chooseName.equals(""))?"上传":chooseName,fileFilter,chooseNum);
        fragmentTransaction.replace(R.id.fragment_group, fragment);
        fragmentTransaction.commit();
    }
    /**
     * Adds top, then recurses depth first into the fragment shown inside it, so the list runs
     * outermost first; a null top ends the walk. Tab hosts and pagers prefer their content
     * fragment and follow the current tab or page only when there is none.
     */
    protected void getCurrentFragment(BaseFragment top, List<BaseFragment> con) {
        if (top != null) {
            con.add(top);
            if (top instanceof TabHostFragment) {
                BaseFragment content = top.findContentFragment();
                if (content != null) {
                    getCurrentFragment(content, con);
                } else {
                    BaseFragment fr = (BaseFragment) ((TabHostFragment) top)
                            .getCurrentTabFragment();

                    if (fr != null) {
                        getCurrentFragment(fr, con);
                    }
                }
            } else if (top instanceof PagerFragment) {
                BaseFragment contentFragment = top.findContentFragment();
                if (contentFragment == null) {
                    BaseFragment fr = ((PagerFragment) top)
                            .getCurrentFragment();
                    if (fr != null) {
                        getCurrentFragment(fr, con);
                    }
                } else {
                    getCurrentFragment(contentFragment, con);
                }
            } else {
                BaseFragment fr = top.findContentFragment();
                if (fr != null)
                    getCurrentFragment(fr, con);
            }
        }
    }

    @Override
    public void onBackPressed() {
        List<BaseFragment> con = new ArrayList<BaseFragment>();
        boolean back = true;

        getCurrentFragment((BaseFragment) getSupportFragmentManager()
                .findFragmentById(android.R.id.content), con);
        // After reversing, the list runs innermost first. For A containing B containing C, con is
        // [C, B, A], so the loop below asks interceptBack of A, B, C while the fallback loop calls
        // back on C, B, A.
        Collections.reverse(con);
        boolean intercepted = false;
        if (con.size() > 0) {
            for (int i = con.size() - 1; i >= 0; i--) {
                BaseFragment f = con.get(i);
                // The first intercepting fragment owns the press: its back result decides, and no
                // other fragment is asked even if it returns false.
                if (f.interceptBack()) {
                    intercepted = true;
                    if (f.back()) {
                        back = false;
                    }
                    break;
                }
            }
        }
        if (!intercepted) {
            for (BaseFragment base : con) {
                if (base.back()) {
                    back = false;
                    break;
                }
            }
        }
        if (back) {
            // With at most one entry left, the picker fragment is asked first and the activity
            // finishes only if it declines.
            if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                boolean backHandled = fragment.back();
                if (!backHandled)
                    finish();
            } else {
                FragmentManager manager = getSupportFragmentManager();
                checkOnsaved(manager);
                manager.popBackStack();
            }
        }
    }
    @Override
    protected void checkOnsaved(FragmentManager manager) {
        // Clear the saved-state flag so popping the back stack does not fail after state was saved
        try {
            // getDeclaredField searches only the manager's runtime class; if the field is absent,
            // the stack trace is printed and the pop goes ahead with the flag unchanged.
            Field mStateSaved = manager.getClass().getDeclaredField(
                    "mStateSaved");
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
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
