/*
 * Throttles clicks by time. The static isFastClick compares the wall clock with lastClickTime. The
 * instance method avoidDouleClick writes elapsedRealtime values into the same static lastClickTime
 * and toggles a view's id to mark a repeat press.
 */
package com.pili.pldroid.playerdemo.utils;

import android.os.SystemClock;
import android.view.View;

public class IsClickFastUtils {
    private static long lastClickTime;

    /**
     * Returns true when called less than 800 ms after the last accepted click, and leaves the
     * timestamp unchanged in that case. For example, with an accepted click at 1000 and a call at
     * 1500, the call returns true, and a call at 1800 is accepted again.
     */
    public static synchronized boolean isFastClick() {
        long time = System.currentTimeMillis();
        if ( time - lastClickTime <800) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
    //重置时间
    public static void reSet(){
        lastClickTime = 0 ;
    }

    private int oldId = -1;

    private View clickView;





    public void avoidDouleClick(View v) {
        clickView = v;
        //第一次点击，记录第一次点击的时间后，并且记录id。
        if (oldId == -1) {
            lastClickTime = SystemClock.elapsedRealtime();
            oldId = v.getId();
        } else {
            //此次点击的view的id
            if (v.getId() == oldId) {
                long time = SystemClock.elapsedRealtime();
                //在这个时间内再次按下按钮，上次按钮不可用
                if (time - lastClickTime < 500) {
                    // Setting the id to 0 is the marker the else-if branch below looks for on the
                    // next call, where it restores oldId.
                    v.setId(0);
                }
            } else if (v.getId() == 0) {
                //如果变成了0，从新开始，记时
                lastClickTime = SystemClock.elapsedRealtime();
                v.setId(oldId);
            }
        }
    }
}
