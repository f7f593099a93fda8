package ru.tallatix.wallpaper_qhd.struct;

/**
 * An HTTP answer: the status code (0 when none arrived) and the body.
 */
public class str_http_response {
    private final int code;
    private final String body;

    public str_http_response(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }
}
