/*
 * Holds the server's newest package: its version number, its description text and its webPath.
 * Each field is read and written through plain accessors.
 */
package eldania.bean;

import java.io.Serializable;

/**
 * 服务器上最新版本的安装包信息
 */
public class Apk implements Serializable {

    private int version;
    private String description;
    private String webPath;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWebPath() {
        return webPath;
    }

    public void setWebPath(String webPath) {
        this.webPath = webPath;
    }
}
