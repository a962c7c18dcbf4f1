package eldania.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list the app's paged screens use; MatchListView builds on it.
 */
public class RefreshListView extends ListView {

    /**
     * Only the constructor that layout inflation uses is declared.
     */
    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
