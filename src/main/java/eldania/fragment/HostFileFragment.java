/*
 * Lets the user browse external storage one folder at a time and pick up to chooseNum files. The
 * root listing is loaded when the activity is ready. Tapping a folder replaces the adapter
 * contents with that folder's entries and pushes the list onto folderLevels, and back() pops it
 * and restores the parent. Tapping a file adds or removes its path in map_publish, the caller's
 * map of path to byte length, and the adapter draws each checkbox straight from that map.
 * HiddenFileFilter decides which entries each listing shows, and the static isX helpers choose
 * each file's icon by extension.
 */
package eldania.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.excoord.little.littleant_eldania.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import eldania.adapter.EXBaseAdapter;
import eldania.bean.ItemData;
import eldania.utils.ToastUtils;

//主机文件显示
public class HostFileFragment extends PagerItemFragment {

    private ListView listView;
    private MyAdapter myAdapter;
    private TextView textview_file_null;
    /**
     * Stack of listings, one per open folder, with the root at index 0; the last entry is what the
     * adapter shows. Parent listings are kept, not re-read, so going back shows a folder as it was
     * when it was opened.
     */
    private ArrayList<ArrayList<MyItemData>> folderLevels = new ArrayList<>();
    /**
     * Shared with the caller; keys are file paths and values their length in bytes. It is the only
     * record of what is selected, since rows read their checked state from it.
     */
    private LinkedHashMap<String, Long> map_publish;
    private String fileFilter;
    /**
     * Limit on picks; 1 means a new pick replaces the previous one.
     */
    private int chooseNum;

    public HostFileFragment(LinkedHashMap<String, Long> map_publish, String fileFilter, int chooseNum) {
        this.map_publish = map_publish;
        this.fileFilter = fileFilter;
        this.chooseNum = chooseNum;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View content = View.inflate(getActivity(), R.layout.file_choose_other, null);//初始化Fragment布局。
        listView = (ListView) content.findViewById(R.id.listview_file_choose);
        textview_file_null = (TextView) content.findViewById(R.id.textview_file_null);
        listView.setOnItemClickListener(new MyItemClickListener());
        listView.setBackgroundColor(Color.WHITE);
        return content;
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // The adapter must exist before initHostFile, which fills it.
        myAdapter = new MyAdapter();

        listView.setAdapter(myAdapter);
        initHostFile();
    }


    /**
     * Steps up one folder: the top listing is dropped and its parent shown again. After opening
     * one folder the size is 2 and it returns true; a second call sees size 1 and returns false,
     * leaving the root as it is.
     */
    @Override
    public boolean back() {

        boolean wentBack = false;
        int size = folderLevels.size();
        Log.d("kk", "size:" + size);
        if (size > 1) {
            myAdapter.clear();
            List<MyItemData> myItemDatas = folderLevels.get(size - 2);
            folderLevels.remove(size - 1);
            myAdapter.addAll(myItemDatas);
            // The parent listing holds at least the folder just left, so it is never empty and the
            // empty-state text can be hidden unconditionally.
            textview_file_null.setVisibility(View.GONE);
            wentBack = true;
        }
        return wentBack;
    }


    private void initHostFile() {

        File dataFilePath = Environment.getExternalStorageDirectory();//这是根文件夹，就是Android文件夹所在的文件夹

        File[] fileList = dataFilePath.listFiles(new HiddenFileFilter());

        // The same array is converted twice, so the adapter and folderLevels each receive their
        // own list object of fresh items.
        ArrayList<MyItemData> temp = toArray(fileList);
        myAdapter.addAll(temp);
        folderLevels.add(toArray(fileList));
    }


    /**
     * 文件点击回调
     */
    public void onFileClick() {
    }

    public void notifyAdapter() {
        if (myAdapter != null) {
            myAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 将文件列表数组转化成item数据列表
     */
    private ArrayList<MyItemData> toArray(File[] fileList) {

        // Returns an empty list for a null or empty array, so a folder that listFiles cannot read
        // shows no rows instead of failing.
        ArrayList<MyItemData> temp = new ArrayList<MyItemData>();

        if (fileList != null && fileList.length > 0) {

            for (int i = 0, size = fileList.length; i < size; i++) {

                temp.add(new MyItemData(fileList[i]));
            }
        }

        return temp;
    }


    /**
     * Wraps a File so rows can be built from it; getName and getPath come from the file when one
     * is set and fall back to ItemData's own values only when it is null.
     */
    private class MyItemData extends ItemData {

        private File file;

        public MyItemData(File file) {
            super();
            this.file = file;
        }

        public void setFile(File file) {
            this.file = file;
        }

        public File getFile() {
            return file;
        }

        @Override
        public String getName() {

            if (file != null) {

                return file.getName();
            } else {

                return super.getName();
            }
        }

        @Override
        public String getPath() {

            if (file != null) {

                return file.getPath();
            } else {

                return super.getPath();
            }
        }

    }

    /**
     * Like the other isX helpers, lowercases the name first, so "CLIP.MP4" counts, and returns
     * false for null; MyAdapter uses these to pick a row icon.
     */
    public static boolean isMovie(String url) {
        boolean flag = false;
        if (url != null) {
            url = url.toLowerCase();
        } else {
            return flag;
        }
        if (url.endsWith(".3gp")) {
            flag = true;
        } else if (url.endsWith(".mp4")) {
            flag = true;
        } else if (url.endsWith(".f4v")) {
            flag = true;
        }
        return flag;
    }

    public static boolean isMusic(String url) {
        boolean flag = false;
        if (url != null) {
            url = url.toLowerCase();
        } else {
            return flag;
        }
        if (url.endsWith(".mp3")) {
            flag = true;
        } else if (url.endsWith(".amr")) {
            flag = true;

        } else if (url.endsWith(".wav")) {
            flag = true;
        } else if (url.endsWith(".aac")) {
            flag = true;
        }
        return flag;
    }

    public static boolean isWps(String url) {
        boolean flag = false;
        if (url != null) {
            url = url.toLowerCase();
        } else {
            return flag;
        }
        if (url.endsWith(".wps")) {
            flag = true;
        }

        return flag;
    }

    public static boolean isPPt(String url) {
        boolean flag = false;
        if (url != null) {
            url = url.toLowerCase();
        } else {
            return flag;
        }
        if (url.endsWith(".ppt")) {
            flag = true;
        } else if (url.endsWith(".pptx")) {
            flag = true;
        }

        return flag;
    }

    public static boolean isPdf(String url) {
        boolean flag = false;
        if (url != null) {
            url = url.toLowerCase();
        } else {
            return flag;
        }
        if (url.endsWith(".pdf")) {
            flag = true;
        }
        return flag;
    }

    public static boolean isApk(String url) {
        boolean flag = false;
        if (url != null) {
            url = url.toLowerCase();
        } else {
            return flag;
        }
        if (url.endsWith(".apk")) {
            flag = true;
        }
        return flag;
    }

    /**
     * Handles taps on rows: a folder opens in place, while a file changes the selection.
     */
    private class MyItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            MyItemData myItemData = myAdapter.getItem(position);

            File file = myItemData.getFile();

            // Opening a folder clears the old rows, shows the folder's filtered entries, pushes
            // them onto folderLevels, and shows the empty-state text when nothing passed the
            // filter.
            if (file.isDirectory()) {

                myAdapter.clear();

                File[] fileList = file.listFiles(new HiddenFileFilter());

                ArrayList<MyItemData> temp = toArray(fileList);

                myAdapter.addAll(temp);
                folderLevels.add(temp);
                if (myAdapter.getDatas().size() > 0) {
                    textview_file_null.setVisibility(View.GONE);
                } else {
                    textview_file_null.setVisibility(View.VISIBLE);
                }
            } else {
                // Single choice: the map is emptied and this path put back, so tapping the
                // selected file again leaves it selected rather than unchecking it.
                if (chooseNum == 1) {
                    map_publish.clear();
                    map_publish.put(file.getPath(), file.length());
                    Log.d("xgw2", map_publish.size() + "--------size");
                } else {
                    // Multiple choice: a tap on a stored path always removes it, and a new path is
                    // added only below the limit. With chooseNum 2 and two paths stored, a third
                    // file gets the toast and the map is unchanged.
                    if (map_publish.containsKey(file.getPath())) {
                        map_publish.remove(file.getPath());
                    } else {
                        if (map_publish.size() >= chooseNum) {
                            ToastUtils.getInstance(parent.getContext()).show("文件一次最多发送" + chooseNum + "个");
                        } else {
                            map_publish.put(file.getPath(), file.length());
                        }
                    }
                }
                // Rows are redrawn from map_publish, and onFileClick runs after every file tap,
                // including one refused at the limit.
                myAdapter.notifyDataSetChanged();
                onFileClick();

            }
        }
    }

    /**
     * Each row shows the name, a type icon and, for files only, a checkbox.
     */
    private class MyAdapter extends EXBaseAdapter<MyItemData> {
        private class ViewHolder {
            private TextView title;
            private ImageView image;
            private CheckBox ck;
            private ImageView im_type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are inflated and looked up only for new rows; recycled rows reuse the holder
            // stored in their tag.
            if (convertView == null) {

                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_music_choose, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.tv_file_musicName);
                holder.ck = (CheckBox) convertView.findViewById(com.lantavel.view.R.id.checkbox);
                holder.image = (ImageView) convertView.findViewById(R.id.file_music_select);
                holder.im_type = (ImageView) convertView.findViewById(R.id.image_type);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.image.setVisibility(View.GONE);
            MyItemData item = getItem(position);
            File file = item.getFile();
            holder.title.setText(file.getName());
            // Checked state is recomputed from map_publish on every bind, so a recycled row never
            // keeps another file's tick.
            holder.ck.setChecked(map_publish.containsKey(file.getPath()));
            if (file.isDirectory()) {
                holder.ck.setVisibility(View.GONE);
                holder.im_type.setImageResource(R.drawable.icon_cloud_folder);

            } else {
                holder.ck.setVisibility(View.VISIBLE);
                // The first matching check wins, in the order music, video, apk, pdf, ppt, wps;
                // anything else gets the generic icon.
                if (isMusic(item.getName())) {
                    holder.im_type.setImageResource(R.drawable.icon_mp3_cloud_file);
                } else if (isMovie(item.getName())) {
                    holder.im_type.setImageResource(R.drawable.icon_movie_cloud_file);
                } else if (isApk(item.getName())) {
                    holder.im_type.setImageResource(R.drawable.icon_apk_cloud_file);
                } else if (isPdf(item.getName())) {
                    holder.im_type.setImageResource(R.drawable.icon_pdf_cloud_file);
                } else if (isPPt(item.getName())) {
                    holder.im_type.setImageResource(R.drawable.icon_ppt_cloud_file);
                } else if (isWps(item.getName())) {
                    holder.im_type.setImageResource(R.drawable.icon_wps_cloud_file);
                } else {
                    holder.im_type.setImageResource(R.drawable.icon_other_cloud_file);
                }
            }

            return convertView;
        }

    }

    /**
     * Picks the entries for each listing: hidden entries are always left out, and folders are
     * otherwise kept so they can be opened. When fileFilter is non-empty, files must also end with
     * one of its comma-separated endings. Unlike the isX helpers, this test is case-sensitive, so
     * "pdf" keeps "a.pdf" but not "A.PDF".
     */
    public class HiddenFileFilter implements FileFilter {

        @Override
        public boolean accept(File pathname) {
            boolean accepted = true;
            //文件按扩展名过滤，文件夹只排除隐藏的
            if (!pathname.isDirectory()) {
                if (fileFilter != null && !"".equals(fileFilter)) {
                    boolean suffixMatches = false;
                    if (fileFilter.contains(",")) {
                        String[] split = fileFilter.split(",");
                        for (int i = 0; i < split.length; i++) {
                            // Example: "pdf,doc" keeps "a.pdf" and "b.doc" and the loop stops at
                            // the first fit. No dot is required, so "pdf" also matches "mypdf".
                            suffixMatches = pathname.getName().endsWith(split[i]);
                            if (suffixMatches) {
                                break;
                            }
                        }
                    } else {
                        suffixMatches = pathname.getName().endsWith(fileFilter);
                    }
                    if (pathname.isHidden() || !suffixMatches) {
                        accepted = false;
                    }
                } else {
                    if (pathname.isHidden()) {
                        accepted = false;
                    }
                }
            } else {
                if (pathname.isHidden()) {
                    accepted = false;
                }
            }
            return accepted;
        }
    }
}
