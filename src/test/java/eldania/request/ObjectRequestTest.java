/*
 * Checks ObjectRequest under Robolectric. The parse helper hands raw JSON bytes to
 * parseNetworkResponse as a NetworkResponse, and each assertion reads either the result or the
 * error of the returned Response. One test covers the url given to the constructor and its
 * replacement by setRequestUrl. The other covers a single object with its time, an array with its
 * pager, and three error forms.
 */
package eldania.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.ErrorInfo;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import eldania.bean.Apk;
import eldania.exception.UserNotExistsException;

@RunWith(RobolectricTestRunner.class)
public class ObjectRequestTest {

    private static Response<QXResponse<Apk>> parse(String json) {
        ObjectRequest<Apk, QXResponse<Apk>> request = new ObjectRequest<Apk, QXResponse<Apk>>() {
        };
        return request.parseNetworkResponse(new NetworkResponse(json.getBytes()));
    }

    @Test
    public void requestGoesToItsConstructorsUrlUnlessSetOtherwise() {
        ObjectRequest<Apk, QXResponse<Apk>> request = new ObjectRequest<Apk, QXResponse<Apk>>("http://127.0.0.1:1/list") {
        };
        assertEquals("http://127.0.0.1:1/list", request.getUrl());
        request.setRequestUrl("http://127.0.0.1:1/webservice");
        assertEquals("http://127.0.0.1:1/webservice", request.getUrl());
    }

    @Test
    public void parsesObjectArrayPagerAndErrors() {
        QXResponse<Apk> object = parse("{\"success\":true,\"time\":7,\"response\":{\"version\":3,\"webPath\":\"p\"}}").result;
        assertEquals(3, object.getResult().getVersion());
        assertEquals(7, object.getTime());

        QXResponse<Apk> array = parse("{\"success\":true,\"response\":[{\"version\":1},{\"version\":2}],"
                + "\"pager\":{\"pageNo\":2,\"pageCount\":5,\"rsCount\":90}}").result;
        // getResult is declared as Apk, yet for a JSON array the parsed result is a list, so it is
        // cast through Object. Element 1 is the second entry, version 2.
        List<?> list = (List<?>) (Object) array.getResult();
        assertEquals(2, ((Apk) list.get(1)).getVersion());
        assertEquals(2, array.getPager().getPageNo());
        assertEquals(5, array.getPager().getPageCount());
        assertEquals(90, array.getPager().getRsCount());

        // There are three error forms. error_code 11 alone gives a UserNotExistsException. An
        // error object gives a VolleyError whose cause is an ErrorInfo holding that object's
        // message. error_code 3 with msg and no success field gives an error whose message is the
        // msg text.
        assertTrue(parse("{\"success\":false,\"error_code\":11}").error instanceof UserNotExistsException);
        VolleyError structured = parse("{\"success\":false,\"msg\":\"m\",\"error\":{\"message\":\"坏了\"}}").error;
        assertEquals("坏了", ((ErrorInfo) structured.getCause()).getMessage());
        assertEquals("没有权限", parse("{\"error_code\":3,\"msg\":\"没有权限\"}").error.getMessage());
    }
}
