/*
 * Makes the parameter map of xUtils RequestParams keep insertion order: the constructor swaps the
 * superclass's private "fileParams" field for an empty LinkedHashMap through reflection. If the
 * direct superclass declares no field of that name, the map is left as it was.
 */
package eldania.base;

import com.lidroid.xutils.http.RequestParams;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 上传的参数有序化
 */
public class OrderRequestParams extends RequestParams {

    public OrderRequestParams(){
        super();
        changeOrderParams();
    }

    public void changeOrderParams() {
        Class clazz = this.getClass().getSuperclass();
        Field[] fieldlist = clazz.getDeclaredFields();
        for (Field f : fieldlist) {
            if (f.getName().equals("fileParams")) {
                try {
                    f.setAccessible(true);
                    Map<String, Object> map = new LinkedHashMap<String, Object>();
                    f.set(this, map);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

}
