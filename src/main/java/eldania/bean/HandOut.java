/*
 * Pairs a handout image path with its list of notes. hasKongBai and hasDangqian both scan the
 * notes through hasType for a note of one given type.
 */
package eldania.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 讲义：一张讲义图片和学生在它上面留下的笔记
 */
public class HandOut implements Serializable {

    private String path;
    private List<Note> notes;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public List<Note> getNotes() {
        return notes;
    }

    public void setNotes(List<Note> notes) {
        this.notes = notes;
    }

    /**
     * 是否有空白笔记（type 0）
     */
    public boolean hasKongBai() {
        return hasType(Note.TYPE_KONGBAI);
    }

    /**
     * 是否有当前疑问（type 1）
     */
    public boolean hasDangqian() {
        return hasType(Note.TYPE_DANGQIAN);
    }

    /**
     * A null list counts as having no notes, and an empty list also returns false. The scan stops
     * at the first note of the asked type.
     */
    private boolean hasType(int type) {
        if (notes == null) {
            return false;
        }
        for (Note note : notes) {
            if (note.getType() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * 讲义上的一条笔记：一张图片，type 1 当前疑问，0 空白笔记
     */
    public static class Note implements Serializable {
        /**
         * The two values of Note.type that hasType is asked about. A note of any other type
         * matches neither check.
         */
        public static final int TYPE_KONGBAI = 0;
        public static final int TYPE_DANGQIAN = 1;

        private int type;
        private String path;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }
}
