// Stand-in for the school's servers (the webservice's update check, the upload server and file
// downloads), for tests and the start command: one small HTTP server on 127.0.0.1. Point
// LocalClassApp.WEBSERVICE_URL and UPLOAD_URL_NEW at getWebserviceUrl() and getUploadUrl().
package school;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SchoolServer {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final HttpServer server;
    private final File uploadFolder;
    private final String root;
    /** Served files by their (decoded) URL path. */
    private final Map<String, File> files = new ConcurrentHashMap<String, File>();
    private final List<JSONObject> apks = new ArrayList<JSONObject>();
    private Integer errorCode;
    private String errorMsg;
    /** Replies a test gives for webservice methods, by method name. */
    private final Map<String, Answer> answers = new ConcurrentHashMap<String, Answer>();
    private int uploadCount;

    /**
     * Starts the server on a free port of 127.0.0.1; uploaded files are stored under uploadFolder.
     */
    public SchoolServer(File uploadFolder) throws IOException {
        this.uploadFolder = uploadFolder;
        uploadFolder.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        root = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/webservice", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!"/webservice".equals(exchange.getRequestURI().getPath())) {
                    answer(exchange, 404, "not found", "text/plain;charset=UTF-8");
                    return;
                }
                answer(exchange, 200, webservice(exchange), "application/json;charset=UTF-8");
            }
        });
        server.createContext("/upload", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                upload(exchange);
            }
        });
        server.createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    public String getWebserviceUrl() {
        return root + "/webservice";
    }

    public String getUploadUrl() {
        return root + "/upload";
    }

    public File getUploadFolder() {
        return uploadFolder;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Serves file at /files/&lt;path&gt; and returns its URL.
     */
    public String addFile(String path, File file) {
        String urlPath = "/files/" + path;
        files.put(urlPath, file);
        return root + encodePath(urlPath);
    }

    /**
     * Holds an APK; the update check answers with the one of the highest version (whatever the
     * app type asked), its webPath pointing back at this server.
     */
    public synchronized void addApk(int version, String description, File apk) {
        JSONObject object = new JSONObject();
        object.put("version", version);
        object.put("description", description);
        object.put("webPath", addFile("apk/" + version + "/" + apk.getName(), apk));
        apks.add(object);
    }

    /**
     * While set (errorCode not null), every webservice call fails with this error_code and msg.
     */
    public synchronized void setError(Integer errorCode, String msg) {
        this.errorCode = errorCode;
        this.errorMsg = msg;
    }

    /** A webservice method's reply (the whole JSON envelope) to the request's params. */
    public interface Answer {
        JSONObject answer(JSONObject request);
    }

    /**
     * Until set again with null, the webservice answers method with answer's reply.
     */
    public void setAnswer(String method, Answer answer) {
        if (answer == null) {
            answers.remove(method);
        } else {
            answers.put(method, answer);
        }
    }

    private synchronized String webservice(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), UTF_8));
        String params = form.get("params");
        JSONObject request = params == null ? null : JSON.parseObject(params);
        String method = request == null ? null : request.getString("method");
        if (errorCode != null) {
            JSONObject reply = new JSONObject();
            reply.put("success", false);
            reply.put("error_code", errorCode);
            reply.put("msg", errorMsg);
            return reply.toJSONString();
        }
        Answer answer = method == null ? null : answers.get(method);
        if (answer != null) {
            return answer.answer(request).toJSONString();
        }
        if ("checkForUpdates2".equals(method)) {
            JSONObject newest = null;
            for (JSONObject apk : apks) {
                if (newest == null || apk.getIntValue("version") > newest.getIntValue("version")) {
                    newest = apk;
                }
            }
            JSONObject reply = new JSONObject();
            reply.put("success", true);
            reply.put("response", newest);
            return reply.toJSONString();
        }
        String msg = "未知的方法: " + method;
        JSONObject error = new JSONObject();
        error.put("message", msg);
        JSONObject reply = new JSONObject();
        reply.put("success", false);
        reply.put("msg", msg);
        reply.put("error", error);
        return reply.toJSONString();
    }

    /**
     * Stores every file part of a multipart POST and answers the URLs of the stored files,
     * comma-separated, file&lt;i&gt; parts in the order of i; a fileFileName&lt;i&gt; field names
     * the stored file&lt;i&gt;.
     */
    private void upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int index = type == null ? -1 : type.indexOf("boundary=");
        if (!"/upload".equals(exchange.getRequestURI().getPath())) {
            answer(exchange, 404, "not found", "text/plain;charset=UTF-8");
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod()) || index < 0) {
            answer(exchange, 400, "multipart POST expected", "text/plain;charset=UTF-8");
            return;
        }
        String boundary = type.substring(index + "boundary=".length()).replace("\"", "");
        List<Part> parts = parseMultipart(readAll(exchange.getRequestBody()), boundary);
        Map<String, String> fields = new HashMap<String, String>();
        List<Part> fileParts = new ArrayList<Part>();
        for (Part part : parts) {
            if (part.filename == null) {
                fields.put(part.name, new String(part.data, UTF_8));
            } else {
                fileParts.add(part);
            }
        }
        if (fileParts.isEmpty()) {
            answer(exchange, 400, "no file", "text/plain;charset=UTF-8");
            return;
        }
        Collections.sort(fileParts, new Comparator<Part>() {
            @Override
            public int compare(Part a, Part b) {
                return Integer.compare(indexOf(a.name), indexOf(b.name));
            }
        });
        StringBuilder reply = new StringBuilder();
        synchronized (this) {
            for (Part part : fileParts) {
                String name = part.name.startsWith("file")
                        ? fields.get("fileFileName" + part.name.substring("file".length())) : null;
                if (name == null) {
                    name = part.filename;
                }
                name = new File(name).getName();
                if (name.length() == 0) {
                    name = part.name;
                }
                String folder = String.valueOf(++uploadCount);
                File stored = new File(new File(uploadFolder, folder), name);
                stored.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(stored);
                try {
                    out.write(part.data);
                } finally {
                    out.close();
                }
                if (reply.length() > 0) {
                    reply.append(',');
                }
                reply.append(addFile("upload/" + folder + "/" + name, stored));
            }
        }
        answer(exchange, 200, reply.toString(), "text/plain;charset=UTF-8");
    }

    /** The i of a field named file&lt;i&gt;, else a number after all of them. */
    private static int indexOf(String name) {
        try {
            return Integer.parseInt(name.substring("file".length()));
        } catch (RuntimeException e) {
            return Integer.MAX_VALUE;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        File file = files.get(exchange.getRequestURI().getPath());
        if (file == null || !file.isFile()) {
            answer(exchange, 404, "not found", "text/plain;charset=UTF-8");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
        OutputStream out = exchange.getResponseBody();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private static void answer(HttpExchange exchange, int code, String body, String type)
            throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String body) throws UnsupportedEncodingException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String encodePath(String path) {
        StringBuilder encoded = new StringBuilder();
        try {
            for (String segment : path.split("/")) {
                if (segment.length() > 0) {
                    encoded.append('/').append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return encoded.toString();
    }

    private static class Part {
        String name;
        String filename;
        byte[] data;
    }

    private static List<Part> parseMultipart(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<Part>();
        byte[] delimiter = ("--" + boundary).getBytes(UTF_8);
        int start = find(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length;
            if (headersStart + 1 < body.length && body[headersStart] == '-' && body[headersStart + 1] == '-') {
                break;
            }
            headersStart += 2; // CRLF after the delimiter
            int headersEnd = find(body, "\r\n\r\n".getBytes(UTF_8), headersStart);
            int next = find(body, ("\r\n--" + boundary).getBytes(UTF_8), headersEnd);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            Part part = new Part();
            String headers = new String(body, headersStart, headersEnd - headersStart, UTF_8);
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    part.name = attribute(line, "name");
                    part.filename = attribute(line, "filename");
                }
            }
            int dataStart = headersEnd + 4;
            part.data = new byte[next - dataStart];
            System.arraycopy(body, dataStart, part.data, 0, part.data.length);
            if (part.name != null) {
                parts.add(part);
            }
            start = next + 2;
        }
        return parts;
    }

    private static String attribute(String header, String key) {
        for (String item : header.split(";")) {
            item = item.trim();
            if (item.startsWith(key + "=")) {
                return item.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int find(byte[] data, byte[] pattern, int from) {
        if (from < 0) {
            return -1;
        }
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
