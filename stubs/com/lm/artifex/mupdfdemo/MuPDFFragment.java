/*
 * Stand-in for the MuPDF viewer's com.lm.artifex.mupdfdemo.MuPDFFragment (a native renderer that
 * can't be had here): renders nothing; it shows the document's name and its page count, counted
 * from the file's /Type /Page objects, those in compressed object streams too. Only the members
 * PDFViewFragment calls.
 */
package com.lm.artifex.mupdfdemo;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.regex.Pattern;

public class MuPDFFragment extends Fragment {

    /** "/Type /Page" as a whole name, not "/Type /Pages". */
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z0-9])");

    /** A compressed object stream's dictionary, up to the start of its data. */
    private static final Pattern OBJECT_STREAM = Pattern.compile("/Type\\s*/ObjStm[^>]*>>\\s*stream\\r?\\n");

    private Context mContext;

    public void setPluginContext(Context context) {
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = mContext != null ? mContext : inflater.getContext();
        String path = getArguments() == null ? null : getArguments().getString("pdf_path");

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.rgb(0x42, 0x42, 0x42));

        TextView name = new TextView(context);
        name.setTextColor(Color.WHITE);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        name.setGravity(Gravity.CENTER);
        TextView pages = new TextView(context);
        pages.setTextColor(Color.LTGRAY);
        pages.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        pages.setGravity(Gravity.CENTER);
        layout.addView(name);
        layout.addView(pages);

        if (path == null) {
            name.setText("无法打开文档");
            return layout;
        }
        File file = new File(path);
        name.setText(file.getName());
        try {
            pages.setText("共 " + countPages(file) + " 页");
        } catch (IOException e) {
            pages.setText("无法打开文档");
        }
        return layout;
    }

    private static int countPages(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        byte[] bytes = out.toByteArray();
        // ISO-8859-1 keeps one char per byte, so the binary streams can't break the match.
        String text = new String(bytes, "ISO-8859-1");
        // MuPDF counts pages through the page tree, but this counts every page object, so pages
        // the tree no longer references are counted too.
        int count = count(text);
        Matcher stream = OBJECT_STREAM.matcher(text);
        while (stream.find()) {
            Inflater inflater = new Inflater();
            inflater.setInput(bytes, stream.end(), bytes.length - stream.end());
            ByteArrayOutputStream inflated = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            try {
                while (!inflater.finished()) {
                    int n = inflater.inflate(buffer);
                    if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                        break;
                    }
                    inflated.write(buffer, 0, n);
                }
            } catch (DataFormatException e) {
                // not deflated: its objects can't be read
            }
            inflater.end();
            count += count(new String(inflated.toByteArray(), "ISO-8859-1"));
        }
        return count;
    }

    private static int count(String text) {
        Matcher matcher = PAGE.matcher(text);
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        return count;
    }
}
