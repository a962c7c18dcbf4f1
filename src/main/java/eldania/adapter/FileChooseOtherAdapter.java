/*
 * Shows local files as ItemData rows with a type icon, a checkbox state, the name and the file's
 * last-modified time. Rows are kept sorted newest first by FileTimeComparator, which reads
 * modification times from disk on every comparison. addAll appends and re-sorts at once but defers
 * the change notice through a Handler, so the list view learns of it on a later loop turn. The
 * type tests come from FileChooseFragment and run on a File built from each item's path.
 */
package eldania.adapter;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.excoord.little.littleant_eldania.R;
import com.utils.ExUploadImageUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import eldania.bean.ItemData;
import eldania.fragment.FileChooseFragment;

public class FileChooseOtherAdapter extends BaseAdapter {
    private List<ItemData> mDatas = new ArrayList<>();
    private FileChooseOtherAdapter.FileTimeComparator fileComparator = new FileChooseOtherAdapter.FileTimeComparator();
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * the adapter.
     */
    private Handler mHandler = new Handler();

    public FileChooseOtherAdapter() {
    }

    public int getCount() {
        return this.mDatas.size();
    }

    public ItemData getItem(int position) {
        return this.mDatas.get(position);
    }

    public List<ItemData> getData() {
        return this.mDatas;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Recycles rows through the ViewHolder kept in the view's tag; the checkbox, time and name are
     * set for every row, so values left from a recycled row's earlier item are overwritten.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        FileChooseOtherAdapter.ViewHolder holder = null;
        if (convertView == null) {
            holder = new FileChooseOtherAdapter.ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_other_choose, parent, false);
            holder.image_file = (ImageView) convertView.findViewById(R.id.image_type);
            holder.tv_fileName = (TextView) convertView.findViewById(R.id.tv_file_musicName);
            holder.time = (TextView) convertView.findViewById(com.lantavel.view.R.id.time);
            holder.image_select = (ImageView) convertView.findViewById(R.id.file_music_select);
            convertView.setTag(holder);
        } else {
            holder = (FileChooseOtherAdapter.ViewHolder) convertView.getTag();
        }


        // The type checks run in this order and the first match wins, so a file passing more than
        // one test gets the earliest icon, and one passing none gets the generic icon.
        if (FileChooseFragment.isApk(new File(this.getItem(position).getPath()))) {
            holder.image_file.setImageResource(R.drawable.icon_file_find_apk);
        } else if (FileChooseFragment.isImage(new File(this.getItem(position).getPath()))) {
            // Images show the file itself, loaded by ExUploadImageUtils from a file URI, instead
            // of a fixed icon.
            Uri uri = Uri.fromFile(new File(this.getItem(position).getPath()));
            Log.d("uri",uri.toString());
            ExUploadImageUtils.getInstance(parent.getContext()).display(uri.toString(),holder.image_file);
        } else if (FileChooseFragment.isMusic(new File(this.getItem(position).getPath()))) {
            holder.image_file.setImageResource(R.drawable.icon_mp3_cloud_file);
        } else if (FileChooseFragment.isMovie(new File(this.getItem(position).getPath()))) {
            holder.image_file.setImageResource(R.drawable.icon_movie_cloud_file);
        } else if (FileChooseFragment.isPDF(new File(this.getItem(position).getPath()))) {
            holder.image_file.setImageResource(R.drawable.icon_pdf_cloud_file);
        } else if (FileChooseFragment.isPPT(new File(this.getItem(position).getPath()))) {
            holder.image_file.setImageResource(R.drawable.icon_ppt_cloud_file);
        } else {
            holder.image_file.setImageResource(R.drawable.icon_other_cloud_file);
        }

        if (this.getItem(position).isSelected()) {
            holder.image_select.setImageResource(R.drawable.checkbox_checked);
        } else {
            holder.image_select.setImageResource(R.drawable.checkbox_dischecked);
        }

        File file = new File(this.getItem(position).getPath());
        // The time text is only shown for files that still exist on disk.
        if (file.exists()) {
            long time = file.lastModified();
            // The pattern gives second precision in the device's default time zone, and a new
            // formatter is built for each row.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String result = formatter.format(time);
            holder.time.setText("修改时间:" + result);
        } else {
            holder.time.setText("");
        }

        holder.tv_fileName.setText(this.getItem(position).getName());
        return convertView;
    }

    /**
     * The whole list is re-sorted, not only the new items, so earlier rows can move;
     * Collections.sort is stable, so files with equal times keep their insertion order.
     */
    public void addAll(List<ItemData> datas) {
        this.mDatas.addAll(datas);
        Collections.sort(this.mDatas, this.fileComparator);
        this.mHandler.post(new Runnable() {
            public void run() {
                FileChooseOtherAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * Caches the row's child views so getView looks them up only when it inflates a new row.
     */
    public class ViewHolder {
        ImageView image_file;
        ImageView image_select;
        TextView tv_fileName;
        TextView time;

        public ViewHolder() {
        }
    }

    // Newest modified file first; files that don't exist come last
    private class FileTimeComparator implements Comparator<ItemData> {
        private FileTimeComparator() {
        }

        /**
         * Returns 1 when lhs is older, so newer files sort first. A missing file sorts after an
         * existing one, and two missing files compare as equal.
         */
        public int compare(ItemData lhs, ItemData rhs) {
            File file1 = new File(lhs.getPath());
            File file2 = new File(rhs.getPath());
            int order;
            // Example: lhs modified at 1000 ms and rhs at 2000 ms gives 1, so rhs comes first.
            if (file1.exists() && file2.exists()) {
                if (file1.lastModified() < file2.lastModified()) {
                    order = 1;
                } else if (file1.lastModified() == file2.lastModified()) {
                    order = 0;
                } else {
                    order = -1;
                }
            } else {
                // Boolean.compare puts false before true, so a missing lhs with an existing rhs
                // gives compare(true, false) = 1.
                order = Boolean.compare(!file1.exists(), !file2.exists());
            }
            return order;
        }
    }
}
