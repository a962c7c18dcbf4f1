/*
 * Lets a nested fragment's startActivityForResult deliver its result back to that same fragment.
 * Each request is stored under its request code together with the intent and an index path, and
 * the map is kept across instance-state saves. When a result arrives, the path is followed down
 * the fragment managers; if it leads nowhere, the normal activity handling runs.
 */
package eldania.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.SparseArray;

import java.util.List;

import eldania.LocalClassApp;

@SuppressLint("NewApi")
public abstract class AbstractActivity extends FragmentActivity implements FragmentUtils.ActivityForResultStarter {
  private SparseArray<Bundle> requests;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    try {
      super.onCreate(savedInstanceState);
    } catch (Exception e) {
      Log.d("xgw2", "abstractActivity" + e.getMessage());
      LocalClassApp.getInstance(this).reboot();
    }
    if (savedInstanceState == null) {
      requests = new SparseArray<Bundle>();
    } else {
      // This can be null when the saved state has no entry, which is why the later uses check
      // requests for null.
      requests = savedInstanceState.getSparseParcelableArray("requests");
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    try {
      super.onSaveInstanceState(outState);
      outState.putSparseParcelableArray("requests", requests);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void startActivityForResultWhileSavingOrigin(int requestCode, Intent intent, int[] indices) {
    Bundle bundle = new Bundle();
    bundle.putInt("code", requestCode);
    bundle.putParcelable("intent", intent);
    bundle.putIntArray("indices", indices);
    if (requests != null) {
      requests.put(requestCode, bundle);
    }
    startActivityForResult(intent, requestCode);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requests != null) {
      Bundle request = requests.get(requestCode, null);
      if (request != null) {
        // Indices are read from last to first: with {2, 0}, 0 picks from the activity's fragments
        // and 2 from that fragment's children. A missing step leaves f null, so the rest of the
        // loop does nothing and super handles the result.
        int[] indices = request.getIntArray("indices");
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = null;
        // Walk down the nested fragment managers to the fragment that started the request
        for (int i = indices.length - 1; i >= 0; i--) {
          if (fm != null) {
            List<Fragment> flist = fm.getFragments();
            f = flist != null && indices[i] < flist.size() ? flist.get(indices[i]) : null;
            fm = f != null ? f.getChildFragmentManager() : null;
          }
        }
        if (f != null) {
          f.onActivityResult(requestCode, resultCode, data);
          return;
        }
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }
}
