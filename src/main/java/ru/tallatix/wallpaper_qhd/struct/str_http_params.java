/*
 * Describes one request parameter, either a text field or a file part. The constructor used sets
 * the type, and getValue then returns a String for TYPE_STRING or a byte array for TYPE_FILE.
 */
package ru.tallatix.wallpaper_qhd.struct;

public class str_http_params {
    public static final int TYPE_STRING = 0;
    public static final int TYPE_FILE = 1;
    private int type;
    private String name;
    private Object value;
    private String contentType;

    public static final String CONTENT_TYPE_STRING = "";
    public static final String CONTENT_TYPE_IMAGE = "image/jpeg";

    /**
     * Text parameters leave contentType null.
     */
    public str_http_params(String name, String value) {
        this.name = name;
        this.type = TYPE_STRING;
        this.value = value;
    }

    /**
     * The byte array is stored by reference, with the caller's content type, for example
     * CONTENT_TYPE_IMAGE.
     */
    public str_http_params(String name, byte[] data, String contentType) {
        this.name = name;
        this.type = TYPE_FILE;
        this.value = data;
        this.contentType = contentType;
    }

    public int getType() {
        return this.type;
    }

    public Object getValue() {
        return this.value;
    }

    public String getName() {
        return this.name;
    }

    public String getContentType() {
        return this.contentType;
    }

    /**
     * Static accessor returning the same value as TYPE_FILE.
     */
    public static int getTypeFile() {
        return TYPE_FILE;
    }
}
