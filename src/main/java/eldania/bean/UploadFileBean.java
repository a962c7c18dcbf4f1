/*
 * Three string fields with plain accessors. size is held as a String rather than as a number.
 */
package eldania.bean;

/**
 * 上传成功的文件，交给网页回调：服务器上的路径、文件名和大小
 */
public class UploadFileBean {

    private String path;
    private String filename;
    private String size;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
