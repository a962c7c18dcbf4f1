package com.photoselector.model;

import java.io.Serializable;

/**
 * One photo of the device, known by its file path; two models of the same path are equal.
 */
public class PhotoModel implements Serializable {

    /**
     * Fixed so serialized models still read back after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    private String originalPath;

    public PhotoModel(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PhotoModel)) {
            return false;
        }
        String other = ((PhotoModel) o).originalPath;
        // A null path, as the camera tile has, equals only another null path.
        return originalPath == null ? other == null : originalPath.equals(other);
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: a null path hashes to 0.
        return originalPath == null ? 0 : originalPath.hashCode();
    }
}
