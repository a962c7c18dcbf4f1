package eldania.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.excoord.little.littleant_eldania.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab cell for an indicator: a FrameLayout holding a title and possibly an icon, forwarding each
 * click to every listener registered through setOnClickListener. The one-argument constructor
 * builds its own centred TextView, while the inflated constructors leave the text and image to
 * onFinishInflate, which looks them up by id. Every constructor installs the shared click
 * dispatcher and the minimum tab width.
 */
public class TabView extends FrameLayout {

    /**
     * Position of this tab, set by whoever builds the tabs; nothing here reads it besides
     * getIndex.
     */
    public int mIndex;
    private TextView mText;
    private ImageView mImage;
    private List<OnClickListener> listeners = new ArrayList<OnClickListener>();

    public TextView getmText() {
        return mText;
    }


    public TabView(Context context) {
        super(context);
        mText = new TextView(context);
        mText.setGravity(Gravity.CENTER);
        mText.setTextColor(getResources().getColorStateList(R.color.indicator_color));
        setFocusable(true);
        setBackgroundResource(R.drawable.indicator_bg);
        addView(mText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setMinimumWidth(getResources().getDimensionPixelSize(com.pili.pldroid.playerdemo.R.dimen.indicator_tab_min_width));
        initClickEvent();
    }

    /**
     * Creates no children itself, so mText and mImage stay null until onFinishInflate finds them.
     */
    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumWidth(getResources().getDimensionPixelSize(com.pili.pldroid.playerdemo.R.dimen.indicator_tab_min_width));
        initClickEvent();
    }

    @SuppressLint("NewApi")
    public TabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setMinimumWidth(getResources().getDimensionPixelSize(com.pili.pldroid.playerdemo.R.dimen.indicator_tab_min_width));
        initClickEvent();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Adds to the list instead of replacing; null adds nothing. Passing the same listener twice
        // makes it run twice per click, and there is no way to remove one.
        if (l != null) {
            listeners.add(l);
        }
    }

    private void initClickEvent() {
        // Registered once with the parent class; every listener then runs in the order it was
        // added.
        super.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                for (OnClickListener lis : listeners) {
                    lis.onClick(v);
                }
            }
        });
    }

    public void setTitle(String title) {
        // Guarded because mText is null until onFinishInflate for inflated tabs.
        if (mText != null)
            mText.setText(title);
    }

    public void setTextSize(int size) {
    }

    public void setIcon(int icon) {
        // mImage is only set by onFinishInflate, so code-built tabs ignore icons.
        if (mImage != null)
            mImage.setImageResource(icon);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups replace the field values, so they yield null when the layout lacks those
        // ids.
        mText = (TextView) findViewById(com.lantavel.view.R.id.text);
        mImage = (ImageView) findViewById(com.photoselector.R.id.image);
    }

    public ImageView getIconImageView() {
        return mImage;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int mIndex) {
        this.mIndex = mIndex;
    }
}
