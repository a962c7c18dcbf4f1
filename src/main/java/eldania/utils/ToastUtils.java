/*
 * Shows short custom toasts built from an inflated layout, reusing a single Toast per instance.
 * getInstance keeps one instance per application context in a static map, so all callers with the
 * same application context share one Toast. Each show call inflates a fresh view whose text
 * cancels the toast when tapped. topShow also places the toast near the top, at an anchor view's
 * screen height.
 */
package eldania.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lantavel.view.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 自定义统一的Toast显示样式
 */
public class ToastUtils {
    public ToastUtils(Context context) {
        mContext = context;
    }

    private Context mContext;
    private Toast mToast;

    /**
     * Keyed by application context, so activities of one app map to one instance; no code here
     * ever removes an entry.
     */
    private static Map<Context, ToastUtils> sMap = new HashMap<Context, ToastUtils>();

    public static ToastUtils getInstance(Context context) {
        ToastUtils utils;
        // Without a usable context a fresh, uncached instance with a null mContext is returned,
        // and its show methods then do nothing.
        if (context == null || context.getApplicationContext() == null) {
            utils = new ToastUtils(null);
        } else {
            context = context.getApplicationContext();
            if (!sMap.containsKey(context)) {
                sMap.put(context, new ToastUtils(context));
            }
            utils = sMap.get(context);
        }
        return utils;
    }

    /**
     * 真实toast显示的位置
     *
     * @param text
     *            提示的内容
     * @param anchorView
     *            toast显示的参照控件
     */
    @SuppressLint("InflateParams")
    public void topShow(String text, View anchorView) {
        // 参照控件在屏幕上的x,y坐标
        int[] loc = new int[2];
        anchorView.getLocationOnScreen(loc);
        // y is the anchor's top edge on screen. The toast offset subtracts the status bar height
        // and adds 10 px, so an anchor at y 300 with a 50 px status bar gives an offset of 260.
        int y=loc[1];
        View layout;
        // 通过自定义布局来创建TOAST
        layout = LayoutInflater.from(mContext).inflate(R.layout.new_toast_layout, null);
        TextView textView = (TextView) layout.findViewById(R.id.text);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mToast.cancel();
            }
        });
        textView.setText(text);
        // Any toast still showing is cancelled first, then the same Toast object is reused with
        // the new view.
        if (mToast != null) {
            mToast.cancel();
        }
        if (mToast == null) {
            mToast = new Toast(mContext);
        }
        mToast.setView(layout);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.TOP, 0, y-getStatusBarHeight(mContext)+10);
        mToast.show();
    }

    private int mStatusBarHeight;

    @SuppressLint("InflateParams")
    public void show(String text) {
        View view;
        if (mContext != null) {
            view = LayoutInflater
                    .from(mContext).inflate(R.layout.new_toast_layout, null);
            TextView textView = (TextView) view.findViewById(R.id.text);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mToast.cancel();
                }
            });
            textView.setText(text);
            if (mToast == null) {
                mToast = new Toast(mContext);
            }
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.setView(view);
            mToast.show();
        }
    }

    @SuppressLint("InflateParams")
    public void show(String text,int time) {
        View view;
        if (mContext != null) {
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.new_toast_layout, null);
            TextView textView = (TextView) view.findViewById(R.id.text);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mToast.cancel();
                }
            });
            textView.setText(text);
            if (mToast == null) {
                mToast = new Toast(mContext);
            }
            // time goes straight to setDuration, so callers pass one of Toast's duration constants
            // rather than milliseconds.
            mToast.setDuration(time);
            mToast.setView(view);
            mToast.show();
        }
    }

    @SuppressLint("InflateParams")
    public void show(int resId) {
        View view;
        if (mContext != null) {
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.new_toast_layout, null);
            TextView textView = (TextView) view.findViewById(R.id.text);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mToast.cancel();
                }
            });
            // resId is resolved by TextView.setText as a string resource.
            textView.setText(resId);
            if (mToast == null) {
                mToast = new Toast(mContext);
            }
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.setView(view);
            mToast.show();
        }
    }

    /**
     * Reads the hidden status_bar_height dimension by reflection and caches the pixel size. If
     * reflection fails, the value stays 0 and is returned as 0. Because 0 also means not cached,
     * the lookup is retried on the next call.
     */
    private int getStatusBarHeight(Context context) {
        if (mStatusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int resId = Integer.parseInt(field.get(obj).toString());
                mStatusBarHeight = context.getResources().getDimensionPixelSize(resId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mStatusBarHeight;
    }

}
