/*
 * Base for a page inside PagerFragment whose default content is a ListView with no selection
 * highlight. A subclass either returns its own list from onCreateListView or gets the list from
 * the match_list_view layout, and in both cases mList points to the list in use.
 */
package eldania.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.excoord.little.littleant_eldania.R;

import eldania.base.BaseFragment;

public abstract class PagerItemFragment extends BaseFragment {

    protected ListView mList ;

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        ListView listView = onCreateListView(inflater);
        ViewGroup root = null;
        // A list supplied by the subclass becomes the whole content view.
        if (listView != null) {
            root = listView;
            mList = listView;
            // A transparent ColorDrawable, so list rows show no selection highlight.
            mList.setSelector(new ColorDrawable(Color.TRANSPARENT));
        } else {
            root = (ViewGroup) inflater.inflate(
                    R.layout.match_list_view, container,false);
            mList = (ListView) root.findViewById(R.id.list);
            mList.setSelector(new ColorDrawable(Color.TRANSPARENT));
        }
        return root;
    }


    /**
     * Returning null, the default, makes onCreateContentView inflate the match_list_view layout
     * and use its list.
     */
    protected ListView onCreateListView (LayoutInflater inflater) {
        return null;
    }
}
