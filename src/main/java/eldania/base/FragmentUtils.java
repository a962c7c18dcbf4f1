/*
 * Starts an activity for a result while recording where the calling fragment sits in the fragment
 * hierarchy. At each level, the fragment's index among its manager's fragments is appended to
 * origins before moving to the parent fragment. At the top, an activity implementing
 * ActivityForResultStarter receives the whole array; otherwise the fragment starts the activity
 * itself. For example, a child at index 2 under a parent at index 0 yields [2, 0].
 */
package eldania.base;

import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.List;

public class FragmentUtils {
    public interface ActivityForResultStarter {
        void startActivityForResultWhileSavingOrigin(int requestCode, Intent intent,
                                                     int[] origins);

    }

    public static final void startActivityForResultWhileSavingOrigin(Fragment fragment,
                                                                     int requestCode, Intent intent, int[] origins) {
        List<Fragment> siblings = fragment.getFragmentManager()
                .getFragments();
        if (siblings != null) {
            int i = siblings.indexOf(fragment);

            // The array grows by one slot per level, keeping earlier entries in front.
            if (origins == null) {
                origins = new int[1];
            } else {
                int[] temp = new int[origins.length + 1];
                System.arraycopy(origins, 0, temp, 0, origins.length);
                origins = temp;
            }
            origins[origins.length - 1] = i;
            if (fragment.getParentFragment() != null) {
                startActivityForResultWhileSavingOrigin(fragment.getParentFragment(), requestCode, intent, origins);
            } else if (fragment.getActivity() != null && fragment.getActivity() instanceof ActivityForResultStarter) {
                ((ActivityForResultStarter) fragment.getActivity()).startActivityForResultWhileSavingOrigin(requestCode, intent, origins);
            } else {
                fragment.startActivityForResult(intent, requestCode);
            }
        } else{
            fragment.startActivityForResult(intent, requestCode);
        }
    }
}
