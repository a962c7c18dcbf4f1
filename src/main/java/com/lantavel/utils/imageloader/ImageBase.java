package com.lantavel.utils.imageloader;

/**
 * Where an image address points to.
 */
public class ImageBase {

    /**
     * An address scheme, written "scheme://path".
     */
    public enum Scheme {
        /** The app's own drawable, by resource name: drawable://bexp_0001 */
        DRAWABLE("drawable");

        private final String prefix;

        Scheme(String scheme) {
            prefix = scheme + "://";
        }

        /**
         * The address without its scheme; throws IllegalArgumentException if the address is not
         * of this scheme.
         */
        public String crop(String uri) {
            if (uri == null || !uri.startsWith(prefix)) {
                throw new IllegalArgumentException("not a " + prefix + " address: " + uri);
            }
            return uri.substring(prefix.length());
        }
    }
}
