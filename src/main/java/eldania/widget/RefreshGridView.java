package eldania.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid that takes footer views as a ListView does. The adapter is wrapped: the last row of items
 * is padded with invisible cells, and each footer then takes a row of its own, its first cell as
 * wide as the grid and the other cells empty with the footer's height (a grid row ends at the
 * bottom of its last cell).
 */
public class RefreshGridView extends GridView {

    /**
     * Footers in display order. Footer k takes the k-th row below the items.
     */
    private final List<Footer> mFooters = new ArrayList<Footer>();
    private FooterAdapter mFooterAdapter;

    public RefreshGridView(Context context) {
        super(context);
    }

    public RefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds a footer below the items; data is what getItemAtPosition gives for it, and isSelectable
     * whether it can be clicked.
     */
    public void addFooterView(View v, Object data, boolean isSelectable) {
        Footer footer = new Footer();
        footer.container = new FullWidthLayout(getContext());
        footer.container.addView(v);
        footer.data = data;
        footer.isSelectable = isSelectable;
        mFooters.add(footer);
        // A footer added after setAdapter makes the wrapper recount now, not only at the next data
        // change.
        if (mFooterAdapter != null) {
            mFooterAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old wrapper stops observing its adapter, so that adapter's changes no longer reach
        // this grid.
        if (mFooterAdapter != null) {
            mFooterAdapter.release();
        }
        // Before the first measure getNumColumns may not be the real count. The wrapper clamps it
        // to at least 1, and onMeasure corrects it.
        mFooterAdapter = adapter == null ? null : new FooterAdapter(adapter, getNumColumns());
        super.setAdapter(mFooterAdapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The column count is known only once measured (auto_fit).
        if (mFooterAdapter != null) {
            mFooterAdapter.setNumColumns(getNumColumns());
        }
    }

    private static class Footer {
        FrameLayout container;
        Object data;
        boolean isSelectable;
    }

    /**
     * Holds a footer and measures to the grid's inner width instead of one column's.
     */
    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The grid's width from its latest measure, minus its padding. Before the grid is
            // measured this is zero or less, and the column's spec is kept.
            int width = RefreshGridView.this.getMeasuredWidth()
                    - RefreshGridView.this.getPaddingLeft() - RefreshGridView.this.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * An empty cell in a footer's row, as high as the footer.
     */
    private class RowFiller extends View {
        private final View mFooter;

        RowFiller(Context context, View footer) {
            super(context);
            mFooter = footer;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width is the column's, and the height is the footer's current measured height,
            // which comes from the first cell of the same row.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mFooter.getMeasuredHeight());
        }
    }

    private class FooterAdapter extends BaseAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;
        private int mNumColumns;
        private final DataSetObserver mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                // A change in the items moves the fillers and footer rows, so it is passed on as a
                // change of the wrapper.
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        FooterAdapter(ListAdapter adapter, int numColumns) {
            mAdapter = adapter;
            // At least 1, so the modulo and division below never see zero.
            mNumColumns = Math.max(1, numColumns);
            mAdapter.registerDataSetObserver(mObserver);
        }

        void release() {
            mAdapter.unregisterDataSetObserver(mObserver);
        }

        void setNumColumns(int numColumns) {
            // Non-positive counts and unchanged ones are ignored. Notifying on every measure would
            // start a new layout each time.
            if (numColumns > 0 && numColumns != mNumColumns) {
                mNumColumns = numColumns;
                notifyDataSetChanged();
            }
        }

        /** Invisible cells that complete the last row of items. */
        private int fillerCount() {
            // With 3 columns and 7 items, this is (3 - 1) % 3 = 2 fillers. With 6 items it is (3 -
            // 0) % 3 = 0.
            return (mNumColumns - mAdapter.getCount() % mNumColumns) % mNumColumns;
        }

        /** Index of the cell among the footer rows, or -1 for an item or a filler. */
        private int footerCell(int position) {
            // With 3 columns, 7 items and 2 fillers, position 9 gives cell 0 (footer 0) and 11
            // gives cell 2 (a blank in footer 0's row). Position 12 gives cell 3 (footer 1).
            int cell = position - mAdapter.getCount() - fillerCount();
            return position < mAdapter.getCount() || cell < 0 ? -1 : cell;
        }

        @Override
        public int getCount() {
            // With no footers nothing is padded, and the wrapper matches the adapter exactly.
            if (mFooters.isEmpty()) {
                return mAdapter.getCount();
            }
            return mAdapter.getCount() + fillerCount() + mFooters.size() * mNumColumns;
        }

        @Override
        public boolean isEmpty() {
            // Only items count, so a grid with footers but no items still counts as empty.
            return mAdapter.isEmpty();
        }

        @Override
        public Object getItem(int position) {
            if (position < mAdapter.getCount()) {
                return mAdapter.getItem(position);
            }
            int cell = footerCell(position);
            return cell >= 0 && cell % mNumColumns == 0 ? mFooters.get(cell / mNumColumns).data : null;
        }

        @Override
        public long getItemId(int position) {
            // Fillers and footer-row cells get -1 instead of an id from the adapter.
            return position < mAdapter.getCount() ? mAdapter.getItemId(position) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Any footer brings disabled fillers and blanks, so this is false as soon as one
            // exists.
            return mFooters.isEmpty() && mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            if (position < mAdapter.getCount()) {
                return mAdapter.isEnabled(position);
            }
            int cell = footerCell(position);
            return cell >= 0 && cell % mNumColumns == 0 && mFooters.get(cell / mNumColumns).isSelectable;
        }

        @Override
        public int getViewTypeCount() {
            // No types are added: footers use the header/footer type and the other cells the
            // ignore type.
            return mAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            if (position < mAdapter.getCount()) {
                return mAdapter.getItemViewType(position);
            }
            int cell = footerCell(position);
            // The footer itself is kept, never recycled; fillers are made anew each time.
            return cell >= 0 && cell % mNumColumns == 0 ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER
                    : AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int count = mAdapter.getCount();
            if (position < count) {
                return mAdapter.getView(position, convertView, parent);
            }
            int cell = footerCell(position);
            // Past the items, a negative cell is a filler. Fillers exist only when the item count
            // isn't a multiple of the columns, so count - 1 is a real item here.
            if (cell < 0) {
                // A hidden copy of the last item keeps the row as high as its items.
                View filler = mAdapter.getView(count - 1, null, parent);
                filler.setVisibility(View.INVISIBLE);
                return filler;
            }
            Footer footer = mFooters.get(cell / mNumColumns);
            // The footer's own container goes in the row's first cell; the other cells are blanks
            // sized to it.
            if (cell % mNumColumns == 0) {
                return footer.container;
            }
            return new RowFiller(parent.getContext(), footer.container);
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }
    }
}
