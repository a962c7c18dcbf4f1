/*
 * Reorders a user's emoticon sets by a comma-separated list of set names saved under the user id
 * in the emj_new preferences file. It returns a new list holding only the sets whose names appear
 * in that saved list, in the saved order.
 */
package com.lantavel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lantavel.bean.EmoticonSetBean;

import java.util.ArrayList;
import java.util.List;

public class EmoticonsOrderUtils {
    private Context mContext;
    private static EmoticonsOrderUtils mUtils;

    public EmoticonsOrderUtils(Context context) {
        this.mContext = context;

    }

    public static EmoticonsOrderUtils getInstance(Context context) {
        if (mUtils == null) {
            mUtils = new EmoticonsOrderUtils(context);
        }

        return mUtils;
    }

    /**
     * With a stored string "b,a" and sets named a, b and c, the result is [b, a] and c is dropped.
     * A name repeated in the string, or several sets sharing one name, add a set once per match.
     */
    public List<EmoticonSetBean> orderEmoticonList(String userId, List<EmoticonSetBean> list) {
        List<EmoticonSetBean> orderedList = new ArrayList<>();
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("emj_new", Context.MODE_PRIVATE);
        String orderString = sharedPreferences.getString(userId, "");
        // A stored value with no comma, including the empty default or a single name, yields an
        // empty list.
        if (orderString.contains(",")) {
            String orderList[] = orderString.split(",");
            for (int i = 0; i < orderList.length; i++) {

                String emoji_name = orderList[i];
                if (list != null && list.size() != 0) {
                    for (int j = 0; j < list.size(); j++) {
                        Log.d("xgw2", "list_name:" + list.get(j).getName());
                        if (emoji_name.equals(list.get(j).getName())) {
                            orderedList.add(list.get(j));
                        }
                    }
                }
            }
        }
        for (int i = 0; i < orderedList.size(); i++) {
            Log.d("xgw2", "emoji_name:" + orderedList.get(i).getName());
        }
        return orderedList;
    }
}
