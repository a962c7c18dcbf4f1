/*
 * Opens the app's main web screen. onCreate starts an update check, then picks a start URL by
 * whether a user id is stored in the "loginkey" preferences. It shows that URL in a
 * WebViewFragment, with the version name from getVersionName appended. When isOpenAdmin is set, a
 * back press pops the back stack directly. Otherwise it walks the content fragments under
 * android.R.id.content, offers the press to them, and then pops or calls postFinish.
 */
package eldania.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.jph.takephoto.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import eldania.LocalClassApp;
import eldania.base.BaseActivity;
import eldania.base.BaseFragment;
import eldania.fragment.WebViewFragment;
import eldania.utils.Updater;

public class MainActivity extends BaseActivity {

    public WebViewFragment webViewFragment;

    WindowManager windowManager = this.getWindowManager();

    /**
     * When true, back presses skip the fragment chain and simply pop the back stack.
     */
    private boolean isOpenAdmin = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Updater.checkForUpdate(MainActivity.this,17,this);

        SharedPreferences sharedPreferences =getSharedPreferences("loginkey", Context.MODE_PRIVATE);
        if (sharedPreferences!=null){
            // The default "0" means no stored user and selects the logged-out URL.
            String userId = sharedPreferences.getString("userId", "0");
            if ("0".equals(userId)){
                webViewFragment =new WebViewFragment(LocalClassApp.UNLOGINSUCCESS + "version=" + getVersionName(this));
                startFragment(webViewFragment);
            }else{
                // The stored id goes out as teacherId, with fileId fixed at -1 and the version
                // name last.
                webViewFragment =new WebViewFragment(LocalClassApp.LOGINSUCCESS + "teacherId=" + userId + "&fileId=-1&title=蚁盘题目&phoneType=0&version="+getVersionName(this));
                startFragment(webViewFragment);
            }
        }

    }

    @Override
    public void onBackPressed() {
       if (isOpenAdmin){
           FragmentManager manager = getSupportFragmentManager();
           checkOnsaved(manager);
           manager.popBackStack();
       }else{
           List<BaseFragment> con = new ArrayList<BaseFragment>();
           boolean back = true;

           getCurrentFragment((BaseFragment) getSupportFragmentManager()
                   .findFragmentById(android.R.id.content), con);
           // Reversed to innermost first. For A containing B, the loop below asks interceptBack of
           // A then B, while the fallback loop calls back on B then A.
           Collections.reverse(con);
           boolean intercepted = false;
           if (con.size() > 0) {
               for (int i = con.size() - 1; i >= 0; i--) {
                   BaseFragment f = con.get(i);
                   // The first intercepting fragment settles the press by its own back result; the
                   // rest are not asked.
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
               for (BaseFragment base : con)
                   if (base.back()) {
                       back = false;
                       break;
                   }
           }
           if (back) {
               // With at most one entry left, postFinish is called instead of popping the last
               // fragment.
               if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                   postFinish();
               } else {
                   FragmentManager manager = getSupportFragmentManager();
                   // Clears the saved-state flag first so the pop is not refused after state was
                   // saved.
                   checkOnsaved(manager);
                   manager.popBackStack();
               }
           }
       }


    }

    /**
     * Collects top and each nested content fragment, outermost first, and stops at the first null.
     */
    protected void getCurrentFragment(BaseFragment top, List<BaseFragment> con) {
        if (top != null) {
            con.add(top);
                BaseFragment fr = top.findContentFragment();
                if (fr != null)
                    getCurrentFragment(fr, con);

        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Logs each key code and leaves the handling to the base class.
        Log.e("classroom_debug","main activity key code :" + keyCode);
        return super.onKeyDown(keyCode, event);
    }

    public String getVersionName(Context context) {
        String versionName;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package lookup fails, "1.0" is returned, so the start URLs still get a
            // version value.
            versionName = "1.0";
        }
        return versionName;
    }
}
