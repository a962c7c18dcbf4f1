/*
 * Shows short custom toasts inflated from toast_layout, either at the default position or aligned
 * near the top of the screen with a given view. getInstance keeps one instance per application
 * context, and each instance holds the last toast it showed in mToast. topShow and show(int)
 * cancel that toast before showing a new one, while show(String) replaces the field without
 * cancelling. The status bar height that topShow needs is read through reflection and cached in
 * mStatusBarHeight.
 */
package com.lantavel.utils;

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
 * Toast工具类
 **/
public class ToastUtils {
    /**
     * Keyed by the application context, so all screens share one instance and its mToast.
     */
    private static Map<Context, ToastUtils> sMap = new HashMap<>();
    private Toast mToast;
    private Context mContext;

    /**
     * A value of 0 means the height was not yet read or the lookup failed, so getStatusBarHeight
     * tries again on the next call.
     */
    private int mStatusBarHeight;

    public ToastUtils(Context context) {
        this.mContext = context;
    }

    public static ToastUtils getInstance(Context context) {
        ToastUtils instance;
        // Without a Context the instance has a null mContext. show() and topShow then do nothing.
        if (context == null || context.getApplicationContext() == null) {
            instance = new ToastUtils(null);
        } else {
            Context application = context.getApplicationContext();
            if (!sMap.containsKey(application)) {
                sMap.put(application, new ToastUtils(application));
            }
            instance = sMap.get(application);
        }
        return instance;
    }

    @SuppressLint("InflateParams")
    public void topShow(String text, View view) {
        if (mContext == null) {
            return;
        }
        int[] location = new int[2];
        // location[1] is the top edge of the view in screen pixels; view must not be null.
        view.getLocationOnScreen(location);
        int y = location[1];
        final TextView v = (TextView) LayoutInflater.from(mContext).inflate(R.layout.
                toast_layout, null);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at click time, so it cancels this instance's newest toast, which
                // may not be the toast showing this view.
                mToast.cancel();
            }
        });
        v.setText(text);
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = new Toast(mContext);
        mToast.setView(v);
        mToast.setDuration(Toast.LENGTH_SHORT);
        // The vertical offset from the top is the view's screen y minus the status bar height plus
        // 10. For example, a view at 300 px with a 60 px bar gives 250.
        mToast.setGravity(Gravity.TOP, 0, y - getStatusBarHeight(mContext) + 10);
        mToast.show();
    }

    @SuppressLint("InflateParams")
    public void show(String text) {
        if (mContext != null) {
            final TextView v = (TextView) LayoutInflater.from(mContext).inflate(R.layout.
                    toast_layout, null);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mToast.cancel();
                }
            });
            v.setText(text);
            // The previous toast is not cancelled here, so an earlier one from this instance can
            // still be showing or waiting.
            mToast = new Toast(mContext);
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.setView(v);
            mToast.show();
        }
    }

    @SuppressLint("InflateParams")
    public void show(int resid) {
        if (mContext == null) {
            return;
        }
        final TextView v = (TextView) LayoutInflater.from(mContext).inflate(R.layout.
                toast_layout, null);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mToast.cancel();
            }
        });
        v.setText(resid);
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = new Toast(mContext);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setView(v);
        mToast.show();
    }

    private int getStatusBarHeight(Context context) {
        if (mStatusBarHeight == 0) {
            try {
                // Reads the height resource id from the platform's internal R$dimen class by
                // reflection, then converts it to pixels. Any failure is printed and leaves the
                // result at 0.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int heightId = Integer.parseInt(field.get(obj).toString());
                mStatusBarHeight = context.getResources().getDimensionPixelSize(heightId);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        return mStatusBarHeight;
    }

}
