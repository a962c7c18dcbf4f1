/*
 * Sends every startActivityForResult from this fragment through FragmentUtils with a null index
 * array.
 */
package eldania.base;

import android.content.Intent;
import android.support.v4.app.Fragment;

public abstract class AbstractFragment extends Fragment {
  
  @Override
  public void startActivityForResult(Intent intent, int requestCode) {
    FragmentUtils.startActivityForResultWhileSavingOrigin(this, requestCode, intent, null);
  }
}
