package eldania.fragment;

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
        // A subclass may supply its own ListView; otherwise the default match_list_view layout is
        // inflated and its list is looked up.
        ListView v = onCreateListView(inflater);
        ViewGroup rv = null;
        if (v != null) {
            rv = v;
            mList = (ListView) v;
            // ColorDrawable(0) is fully transparent, so list rows show no selection highlight.
            mList.setSelector(new ColorDrawable(0));
        } else {
            rv = (ViewGroup) inflater.inflate(
                    R.layout.match_list_view, container,false);
            mList = (ListView) rv.findViewById(R.id.list);
            mList.setSelector(new ColorDrawable(0));
        }
        return rv;
    }


    protected ListView onCreateListView (LayoutInflater inflater) {
        return null;
    }
}
