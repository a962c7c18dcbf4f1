// Stand-in for xUtils 2's com.lidroid.xutils.http.RequestParams (xUtils is not served): the text
// and file parts of a multipart POST. The file parts live in the private map "fileParams", which
// eldania.base.OrderRequestParams replaces by reflection with an ordered map.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private List<String[]> bodyParams = new ArrayList<String[]>();
    private Map<String, Object> fileParams = new HashMap<String, Object>();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        fileParams.put(name, file);
    }

    /**
     * Writes every text part, then every file part, as multipart/form-data with the given
     * boundary.
     */
    public void writeMultipart(OutputStream out, String boundary) throws IOException {
        for (String[] param : bodyParams) {
            out.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + param[0] + "\"\r\n"
                    + "Content-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes(UTF_8));
            out.write((param[1] == null ? "" : param[1]).getBytes(UTF_8));
            out.write("\r\n".getBytes(UTF_8));
        }
        for (Map.Entry<String, Object> entry : fileParams.entrySet()) {
            File file = (File) entry.getValue();
            String type = URLConnection.guessContentTypeFromName(file.getName());
            out.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"; filename=\"" + file.getName() + "\"\r\n"
                    + "Content-Type: " + (type == null ? "application/octet-stream" : type)
                    + "\r\n\r\n").getBytes(UTF_8));
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            out.write("\r\n".getBytes(UTF_8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(UTF_8));
    }
}
