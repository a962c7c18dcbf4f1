/*
 * Plain row model. The two-argument constructor or the setters fill path and name, and selected
 * starts false until setSelected changes it.
 */
package eldania.bean;

/**
 * 文件选择列表中的一项：文件路径、文件名和是否已选中
 */
public class ItemData {

    private String path;
    private String name;
    private boolean selected;

    public ItemData() {
    }

    public ItemData(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
