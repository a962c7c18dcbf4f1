/*
 * Hosts a paged file picker whose tabs all write into one shared map, map_publish, from chosen
 * path to file size. onPagerPrepared adds a tab for each of two fixed external-storage folders
 * only if that folder exists, always adds the little_ant folder tab, and adds a whole-storage
 * browser only when isHasFile is set. A pick in one tab calls its onFileClick, which redraws the
 * other tabs so they show the shared selection. The title-bar text button calls publish, which
 * checks each size against the MB limit from the launching intent and hands the paths to
 * FileChooseActivity as its result; the static helpers classify files by extension.
 */
package eldania.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import eldania.LocalClassApp;
import eldania.activity.FileChooseActivity;
import eldania.base.BaseFragment;
import eldania.utils.ToastUtils;

public class FileChooseFragment extends PagerFragment {
    private int chooseNum;
    private String title;
    private HostFileFragment hostFileFragment;
    private FileFindForTagFragment qqFileFragment;
    private FileFindForTagFragment weixinFileFragment;
    private FileFindForTagFragment littleAntFileFragment;
    private String fileFilter;
    public static final String KEY_MAX_PUBLISH = "key_publish";
    /**
     * Path to size in bytes, filled by the tabs; insertion order fixes both the order sizes are
     * checked in and the order of the returned paths.
     */
    private LinkedHashMap<String, Long> map_publish = new LinkedHashMap<String, Long>();
    private FileChooseActivity activity;
    /**
     * Limit in MB; publish compares sizes with max_publish * 1024 * 1024 bytes.
     */
    private int max_publish = 30;
    private boolean isHasMusic = true;
    private boolean isHasPhoto = true;
    private boolean isHasVideo = true;
    private boolean isHasFile = true;

    public FileChooseFragment(boolean isHasMusic, boolean isHasPhoto, boolean isHasVideo,
                              boolean isHasFile, String title, String fileFilter, int chooseNum) {
        this.isHasMusic = isHasMusic;
        this.isHasPhoto = isHasPhoto;
        this.isHasVideo = isHasVideo;
        this.isHasFile = isHasFile;
        this.fileFilter = fileFilter;
        this.title = title;
        this.chooseNum = chooseNum;
    }


    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        setRightText(title);
        TextView rightText = getRightText();
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
        // The cast requires the host to be FileChooseActivity; publish sets the result on it and
        // finishes it.
        activity = (FileChooseActivity) getActivity();
        if (activity.getIntent().getExtras() != null) {
            // The limit is in MB; when there are no extras at all it stays at the default 30.
            max_publish = activity.getIntent().getIntExtra(KEY_MAX_PUBLISH, 30);
        }
    }

    @Override
    public boolean back() {
        // Back is left to the current tab, and its answer is returned unchanged.
        BaseFragment currentFragment = getCurrentFragment();
        return currentFragment.back();
    }


    @Override
    public void onPagerPrepared(Bundle savedInstanceState) {
        String pathWeixin = Environment.getExternalStorageDirectory().getPath() + "/tencent/MicroMsg/";
        String pathLittleAnt = Environment.getExternalStorageDirectory().getPath() + "/little_ant/";
        String pathQQ = Environment.getExternalStorageDirectory().getPath() + "/tencent/qqfile_recv/";

        File file = new File(pathWeixin);
        // A folder tab appears only when its directory exists, so either of these two fields may
        // stay null; every onFileClick checks for that.
        if (file.exists()) {
            weixinFileFragment = new TagFileFragment(this, "微信", FileFindForTagFragment.TYPE_WEIXIN, map_publish, pathWeixin, fileFilter, chooseNum);
            addFragment(weixinFileFragment);
        }
        File fileQQ = new File(pathQQ);
        if (fileQQ.exists()) {
            qqFileFragment = new TagFileFragment(this, "QQ", FileFindForTagFragment.TYPE_QQ, map_publish, pathQQ, fileFilter, chooseNum);
            addFragment(qqFileFragment);
        }

        // Added with no existence check, unlike the two tabs above.
        littleAntFileFragment = new TagFileFragment(this, "小蚂蚁", FileFindForTagFragment.TYPE_LITTLEANT, map_publish, pathLittleAnt, fileFilter, chooseNum);
        addFragment(littleAntFileFragment);
        if (isHasFile) {
            // Without isHasFile, hostFileFragment stays null and the tag tabs skip refreshing it.
            hostFileFragment = new OtherFileFragment(this, map_publish, fileFilter, chooseNum);
            addFragment(hostFileFragment);
        }
    }

    /**
     * The WeChat, QQ and little_ant tabs: a pick redraws the other tabs. Named rather than
     * anonymous because the support library only adds public static fragment classes.
     */
    public static class TagFileFragment extends FileFindForTagFragment {
        private final FileChooseFragment chooser;
        private final String title;

        public TagFileFragment(FileChooseFragment chooser, String title, String type, LinkedHashMap<String, Long> map_publish, String filePath, String fileFilter, int chooseNum) {
            super(type, map_publish, filePath, fileFilter, chooseNum);
            this.chooser = chooser;
            this.title = title;
        }

        @Override
        public String getTitle(Context context) {
            return title;
        }

        @Override
        public void onFileClick() {
            // All tabs share map_publish, so a pick here changes what the others must show; the
            // tab that took the click is skipped.
            if (chooser.weixinFileFragment != null && chooser.weixinFileFragment != this) {
                chooser.weixinFileFragment.notifyAdapter();
            }
            if (chooser.qqFileFragment != null && chooser.qqFileFragment != this) {
                chooser.qqFileFragment.notifyAdapter();
            }
            if (chooser.littleAntFileFragment != null && chooser.littleAntFileFragment != this) {
                chooser.littleAntFileFragment.notifyAdapter();
            }
            // hostFileFragment only ever holds an OtherFileFragment, so it cannot be this tab and
            // needs no self check.
            if (chooser.hostFileFragment != null) {
                chooser.hostFileFragment.notifyAdapter();
            }
        }
    }

    /**
     * The other tab, browsing external storage: a pick redraws the other tabs.
     */
    public static class OtherFileFragment extends HostFileFragment {
        private final FileChooseFragment chooser;

        public OtherFileFragment(FileChooseFragment chooser, LinkedHashMap<String, Long> map_publish, String fileFilter, int chooseNum) {
            super(map_publish, fileFilter, chooseNum);
            this.chooser = chooser;
        }

        @Override
        protected boolean hasActionBar() {
            return false;
        }

        @Override
        public String getTitle(Context context) {
            return "其他";
        }

        @Override
        public void onFileClick() {
            // No self check is needed: an OtherFileFragment is never stored in the three tag
            // fields.
            if (chooser.weixinFileFragment != null) {
                chooser.weixinFileFragment.notifyAdapter();
            }
            if (chooser.qqFileFragment != null) {
                chooser.qqFileFragment.notifyAdapter();
            }
            if (chooser.littleAntFileFragment != null) {
                chooser.littleAntFileFragment.notifyAdapter();
            }
        }
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return "文件选择";
    }


    private void publish() {
        ArrayList<String> paths = new ArrayList<>();
        // An empty map gets its own toast in the else branch below.
        if (map_publish.size() > 0) {
            for (Map.Entry<String, Long> entries : map_publish.entrySet()) {
                String path = entries.getKey();
                Long size = entries.getValue();
                // Zero-byte entries are passed over silently; if every entry is zero the paths
                // list stays empty and the toast below fires.
                if (size != 0) {
                    // Strict comparison: with the default 30 the bound is 31457280 bytes, so a
                    // file of exactly that size is rejected, and the first oversized file ends
                    // publish at once, dropping the paths already gathered.
                    if (max_publish * 1024 * 1024 > size) {
                        paths.add(path);
                    } else {
                        File file = new File(path);
                        ToastUtils.getInstance(getActivity()).show(file.getName() + "文件超过" + max_publish + "MB，请重新选择");
                        return;
                    }
                }
            }
            if (paths.size() == 0) {
                ToastUtils.getInstance(getActivity()).show("上传的文件没有内容");
                return;
            }
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("file", paths);
            data.putExtras(bundle);
            // The paths go back as a Serializable ArrayList under "file" with result code 1.
            activity.setResult(1, data);
            activity.finish();
        } else {
            ToastUtils.getInstance(getActivity()).show("您还没有选择文件");
        }
    }

    public static boolean isImage(File item) {
        return LocalClassApp.isImageType(item.getName());
    }

    public static boolean isMovie(File item) {
        // Tests run on the lower-cased full name, so "Clip.MP4" counts as a movie.
        String extension = item.getName().toLowerCase();
        return extension.endsWith(".3gp") || extension.endsWith(".mp4") || extension.endsWith(".f4v") || extension.endsWith(".flv");
    }

    @Override
    protected boolean hasIndicator() {
        return true;
    }

    public static boolean isMusic(File item) {
        String extension = item.getName().toLowerCase();
        return extension.endsWith(".mp3") || extension.endsWith(".amr") || extension.endsWith(".wav") || extension.endsWith(".aac");
    }

    public static boolean isTxt(File item) {
        return item.getName().toLowerCase().endsWith(".txt");
    }

    public static boolean isApk(File item) {
        return item.getName().toLowerCase().endsWith(".apk");
    }

    public static boolean isZip(File item) {
        return item.getName().toLowerCase().endsWith(".zip");
    }

    public static boolean isPPT(File item) {
        String extension = item.getName().toLowerCase();
        return extension.endsWith(".ppt") || extension.endsWith(".pptx");
    }

    public static boolean isPDF(File item) {
        return item.getName().toLowerCase().endsWith(".pdf");
    }

    public static boolean isWord(File item) {
        String extension = item.getName().toLowerCase();
        return extension.endsWith(".doc") || extension.endsWith(".docx") || extension.endsWith(".wps");
    }

    public static boolean isCanAddFile(File item) {
        // True when any of the nine type tests matches; images are judged by
        // LocalClassApp.isImageType.
        return isWord(item) || isMovie(item) || isMusic(item) || isApk(item) || isPDF(item) || isTxt(item) || isZip(item) || isImage(item) || isPPT(item);
    }
}
