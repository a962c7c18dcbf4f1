/*
 * Lists every file under one start folder that passes a name filter and lets the user pick up to
 * chooseNum of them. When the activity is ready, getTxtApkZipFile sets up the list and its click
 * handler, then getFiles walks the folder tree recursively and collects matches into data_files.
 * Once the walk ends, the results go to the adapter and either the list or the empty-state text is
 * shown. Picks are written into map_publish, a map handed in by the caller and keyed by file path
 * with the file's length in bytes as value, so the caller reads the selection from it. Each item's
 * selected flag is kept in step with that map for drawing.
 */
package eldania.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.excoord.little.littleant_eldania.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import eldania.adapter.FileChooseOtherAdapter;
import eldania.base.ExAsyncTask;
import eldania.bean.ItemData;
import eldania.utils.ToastUtils;

public class FileFindForTagFragment extends PagerItemFragment {
    private GridView grid_image;
    private ListView listview_file;
    private TextView textview_file_null;
    private ViewGroup view_file;
    /**
     * Filled only by getFiles during the walk and never cleared, so it holds every match from the
     * one scan that getTxtApkZipFile starts.
     */
    private ArrayList<ItemData> data_files = new ArrayList<>();
    private FileChooseOtherAdapter fileChooseOtherAdapter;
    public static final String TYPE_LITTLEANT = "littleAnt";
    public static final String TYPE_QQ = "qq";
    public static final String TYPE_WEIXIN = "weixin";
    private LinkedHashMap<String, Long> map_publish;
    private String filePath;
    /**
     * Compared with TYPE_WEIXIN in getFiles to limit which subfolders are entered; any other value
     * walks every visible subfolder.
     */
    private String type;
    /**
     * Comma-separated list of name endings used by HiddenFileFilter; null or empty lets every
     * non-hidden entry through.
     */
    private String fileFilter;
    /**
     * Maximum number of picks; 1 switches the click handler to single-choice mode, where a new
     * pick replaces the old one.
     */
    private int chooseNum;

    public FileFindForTagFragment(String type, LinkedHashMap<String, Long> map_publish, String filePath, String fileFilter, int chooseNum) {
        this.map_publish = map_publish;
        this.filePath = filePath;
        this.type = type;
        this.fileFilter = fileFilter;
        this.chooseNum = chooseNum;

    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        getTxtApkZipFile();

    }


    private void getTxtApkZipFile() {

        fileChooseOtherAdapter = new FileChooseOtherAdapter();
        listview_file.setAdapter(fileChooseOtherAdapter);
        listview_file.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ItemData item = fileChooseOtherAdapter.getItem(position);
                // Single choice: every item is unmarked and the map emptied before the tapped item
                // is added, so exactly one path stays selected, even when the same item is tapped
                // twice.
                if (chooseNum == 1) {
                    for (int i = 0; i < fileChooseOtherAdapter.getData().size(); i++) {
                        fileChooseOtherAdapter.getData().get(i).setSelected(false);
                    }
                    map_publish.clear();
                    item.setSelected(true);
                    map_publish.put(item.getPath(), new File(item.getPath()).length());
                    Log.d("xgw2", map_publish.size() + "--------size");
                    fileChooseOtherAdapter.notifyDataSetChanged();
                } else {
                    // Below the limit, saveSelected toggles the item. For example, with chooseNum
                    // 3 and two picks, a tap on a third file adds it; at three picks only taps on
                    // already selected items have an effect.
                    if (map_publish.size() < chooseNum) {
                        saveSelected(item);
                        fileChooseOtherAdapter.notifyDataSetChanged();
                    } else {
                        // At the limit an unselected tap shows a toast naming the limit and
                        // returns before onFileClick, so the hook is not called for a refused
                        // pick.
                        if (!item.isSelected()) {
                            ToastUtils.getInstance(parent.getContext()).show("文件一次最多发送" + chooseNum + "个");
                            return;
                        } else {
                            // Removing the path frees a slot, so the next unselected tap is
                            // accepted again; the item's flag is cleared with it so the row stops
                            // showing as picked.
                            map_publish.remove(item.getPath());
                            item.setSelected(false);
                            fileChooseOtherAdapter.notifyDataSetChanged();
                        }
                    }
                }
                // Empty hook called after each accepted click; a subclass or anonymous override
                // can react to the new contents of map_publish here.
                onFileClick();
            }
        });
        loadingFile(fileChooseOtherAdapter);
    }

    /**
     * 文件点击回调
     */
    public void onFileClick() {
    }

    /**
     * Redraws rows after map_publish or item flags change from outside; does nothing if called
     * before onActivityPrepared has built the adapter.
     */
    public void notifyAdapter() {
        if (fileChooseOtherAdapter != null) {
            fileChooseOtherAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 查找文件
     */
    private void loadingFile(final FileChooseOtherAdapter fileChooseOtherAdapter) {
        new ExAsyncTask<Void>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            public Void doInBackground() {
                // The whole tree walk happens in doInBackground; the views are only touched
                // afterwards in onPostExecute.
                getFiles(new File(filePath));
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // An empty result hides the list and shows the empty-state text instead.
                if (data_files.size() > 0) {
                    fileChooseOtherAdapter.addAll(data_files);
                    listview_file.setVisibility(View.VISIBLE);
                    textview_file_null.setVisibility(View.GONE);
                } else {
                    listview_file.setVisibility(View.GONE);
                    textview_file_null.setVisibility(View.VISIBLE);
                }
            }
        }.execute();

    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        view_file = (ViewGroup) inflater.inflate(R.layout.file_choose_other, container, false);
        listview_file = (ListView) view_file.findViewById(R.id.listview_file_choose);
        textview_file_null = (TextView) view_file.findViewById(R.id.textview_file_null);
        return view_file;
    }

    /**
     * Toggles one item: an unselected item gets its flag set and its path and byte length stored,
     * a selected one is unmarked and its path removed. It does not check chooseNum, so the click
     * handler does that before calling it.
     */
    private void saveSelected(ItemData itemData) {
        if (!itemData.isSelected()) {
            itemData.setSelected(true);
            map_publish.put(itemData.getPath(), new File(itemData.getPath()).length());
            Log.d("xgw2", map_publish.size() + "--------size");
        } else {
            itemData.setSelected(false);
            map_publish.remove(itemData.getPath());
            Log.d("xgw2", map_publish.size() + "--------size");
        }
    }

    /**
     * 递归查找目录中的文档
     */
    public void getFiles(File file) {

        // listFiles returns null for a path that is not a readable folder, and the check below
        // turns that into no results instead of an exception.
        File[] files = file.listFiles(new HiddenFileFilter());

        if (files != null) {

            for (int i = 0; i < files.length; i++) {

                if (files[i].isDirectory()) {

                    // For TYPE_WEIXIN only the two subfolder names on the next line are entered,
                    // at every depth, so a matching file in any other folder is not listed.
                    if (type.equals(FileFindForTagFragment.TYPE_WEIXIN))  // 微信只查找指定子目录
                    {
                        if (files[i].getName().equals("Download") || files[i].getName().equals("WeiXin"))
                            getFiles(files[i]);
                    } else {

                        getFiles(files[i]);
                    }

                } else {

                    // Folders have been handled above, so only files reach here; passing
                    // HiddenFileFilter alone is not enough, this check must also pass for the file
                    // to be listed.
                    if (FileChooseFragment.isCanAddFile(files[i])) {

                        data_files.add(new ItemData(files[i].getPath(), files[i].getName()));
                    }
                }

            }
        }
    }


    /**
     * Hidden entries are always rejected. With a non-empty fileFilter, file names must also end
     * with one of its comma-separated suffixes, so "pdf,doc" keeps "a.pdf" and "b.doc"; folders
     * pass, so the walk still enters them. The suffix test is case-sensitive.
     */
    public class HiddenFileFilter implements FileFilter {

        @Override
        public boolean accept(File pathname) {
            boolean accepted = true;
            if (fileFilter != null && !"".equals(fileFilter)) {
                boolean suffixMatches = false;
                // Example: "pdf,doc" splits into "pdf" and "doc", and the loop stops at the first
                // ending that fits. No dot is required, so "pdf" also keeps a file named "mypdf";
                // a leading or doubled comma gives an empty part, and endsWith("") is true for
                // every name.
                if (fileFilter.contains(",")) {
                    String[] split = fileFilter.split(",");
                    for (int i = 0; i < split.length; i++) {
                        suffixMatches = pathname.getName().endsWith(split[i]);
                        if (suffixMatches) {
                            break;
                        }
                    }
                } else {
                    suffixMatches = pathname.getName().endsWith(fileFilter);
                }
                // Hidden entries are rejected first; a folder passes whatever its name, otherwise
                // a filter such as "pdf" would keep the walk from entering any folder.
                if (pathname.isHidden() || (!suffixMatches && !pathname.isDirectory())) {
                    accepted = false;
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
