/*
 * Sends HTTP requests on the calling thread and returns the results. GET and POST give back a
 * str_http_response holding the status code and body text, while GET_DOCUMENT parses a 200
 * response straight into an XML DOM. getPostDataString builds the URL-encoded query used by both
 * GET variants. POST streams a multipart/form-data body and reports upload progress through the
 * nested Progress callback. The three request methods log failures instead of throwing, so callers
 * must check the returned code, or a null Document. The class keeps no fields, so one instance can
 * serve any number of calls.
 */
package ru.tallatix.wallpaper_qhd.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import ru.tallatix.wallpaper_qhd.struct.str_http_params;
import ru.tallatix.wallpaper_qhd.struct.str_http_response;

public class HttpRequest {

    public HttpRequest() {
    }

    /**
     * Returns the response code and body. The code is 0 when the request fails before the whole
     * response arrives, and the body stays empty unless the code is 200.
     */
    public str_http_response GET(String parUrl, HashMap<String, String> params) {
        HttpsURLConnection con = null;
        String answer = "";
        int responseCode = 0;
        try {

            // With null params no query is added, but an empty map still leaves a trailing "?"
            // with nothing after it.
            Log.i("HTTP", parUrl + (params != null ? "?" + getPostDataString(params) : ""));
            URL url = new URL(parUrl + (params != null ? "?" + getPostDataString(params) : ""));
            // The cast requires the URL to open an HTTPS connection; any other kind throws here
            // and ends in the outer catch, returning code 0 with an empty body.
            con = (HttpsURLConnection) url.openConnection();
            con.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36");
            con.setRequestProperty("Accept-Language", "ru-RU,uk-UA;q=0.8,uk;q=0.6,en-US;q=0.4,ru;q=0.2,en;q=0.2");
            con.setReadTimeout(15000);
            con.setConnectTimeout(15000);
            con.setRequestMethod("GET");
            // This call sends the request and blocks until the status line arrives. A timeout or
            // connection error jumps to the outer catch while responseCode is still 0.
            responseCode = con.getResponseCode();
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                InputStream in = con.getInputStream();
                // The whole body is gathered in memory in reads of up to 8192 bytes before it is
                // decoded.
                byte[] buf = new byte[8192];
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                try {
                    while (true) {
                        int read = in.read(buf, 0, 8192);
                        if (read == -1) {
                            break;
                        }
                        os.write(buf, 0, read);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A body cut off midway is no answer, so it ends as code 0 with an empty body.
                    responseCode = 0;
                    os.reset();
                }
                // The bytes are decoded with the platform default charset, whatever charset the
                // server declares.
                answer = new String(os.toByteArray());
                os.close();
                in.close();

            } else {
                // For a non-200 response, only the code is returned. The error stream is never
                // read, so the connection is let go.
                Log.i("responseCode", responseCode + "");
                con.disconnect();
            }

        } catch (Exception ex) {
            // Any failure before getResponseCode returns leaves code 0 and answer "", the same
            // result as a body cut off midway.
            ex.printStackTrace();
        }
        Log.i("HTTP", answer + " ");
        return new str_http_response(responseCode, answer);
    }

    /**
     * Joins the entries as key=value pairs separated by "&", each side URL-encoded as UTF-8 form
     * data, so spaces become "+". For example, {"q": "a b"} gives "q=a+b". Pairs follow HashMap
     * iteration order, and an empty map gives "".
     */
    public String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * progress may be null. Every TYPE_FILE param must hold a byte[] value, and every TYPE_STRING
     * param must hold a String.
     */
    public str_http_response POST(String parUrl, ArrayList<str_http_params> params, Progress progress) {
        Log.i("HTTP", " " + parUrl);
        int responseCode = 0;
        HttpURLConnection con = null;
        String answer = "";
        byte[] buf;

        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String boundary = "PHUUTIILNO";
        try {

            // all sums only the lengths of the file params, so progress measures file bytes alone
            // and string fields add nothing to the total.
            int all = 0;
            for (int i = 0; i < params.size(); i++) {
                if (params.get(i).getType() == str_http_params.TYPE_FILE)
                    all += ((byte[]) params.get(i).getValue()).length;
            }

            URL url = new URL(parUrl);
            con = (HttpURLConnection) url.openConnection();
            con.setReadTimeout(5000);
            con.setConnectTimeout(15000);
            con.setRequestMethod("POST");
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Cache-Control", "no-cache");
            // The boundary declared here must match the delimiter lines written below: each part
            // opens with "--" plus boundary, and the body ends with the same line plus a trailing
            // "--".
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            DataOutputStream request = new DataOutputStream(con.getOutputStream());
            // A CRLF goes out before the first delimiter, where multipart parsers treat it as
            // preamble and skip it.
            request.writeBytes(lineEnd);

            // index keeps counting across all file parts, so reported progress keeps rising from
            // one file to the next instead of restarting at 0.
            int index = 0;

            for (int i = 0; i < params.size(); i++) {
                // The switch writes only TYPE_STRING and TYPE_FILE params; a param of any other
                // type is left out of the body.
                switch (params.get(i).getType()) {
                    case str_http_params.TYPE_STRING: {
                        request.writeBytes(twoHyphens + boundary + lineEnd);
                        request.writeBytes("Content-Disposition: form-data; name=\"" + params.get(i).getName() + "\"" + lineEnd);
                        request.writeBytes(lineEnd);
                        // String values are URL-encoded before they are written, so the server
                        // receives "a+b" for "a b" and must decode it. The encoded text is plain
                        // ASCII, which writeBytes sends unchanged because it keeps only the low
                        // byte of each char.
                        request.writeBytes(URLEncoder.encode((String) params.get(i).getValue(), "UTF-8"));
                        request.writeBytes(lineEnd);
                    }
                    break;
                    case str_http_params.TYPE_FILE: {
                        request.writeBytes(twoHyphens + boundary + lineEnd);
                        // The field name is reused as the filename of the part.
                        request.writeBytes("Content-Disposition: form-data; name=\"" + params.get(i).getName() + "\";filename=\"" + params.get(i).getName() + "\"" + lineEnd);
                        request.writeBytes("Content-Type: " + params.get(i).getContentType() + lineEnd);
                        request.writeBytes(lineEnd);
                        byte[] tmpData = ((byte[]) params.get(i).getValue());
                        int length = 0;

                        int bytesRead;
                        int bytesAvailable = tmpData.length;
                        // write in chunks of at most 2000 bytes to report progress
                        while (length < bytesAvailable) {
                            bytesRead = bytesAvailable - length;
                            if (bytesRead > 2000) {
                                bytesRead = 2000;
                            }
                            request.write(tmpData, length, bytesRead);
                            index += bytesRead;
                            length += bytesRead;
                            if (progress != null) progress.onProgress(index, all);
                        }
                        request.writeBytes(lineEnd);
                    }
                    break;
                }
            }

            request.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
            // flush and close
            request.flush();
            request.close();

            // The status is read only after the body stream is closed, so the whole request has
            // been handed to the connection by then.
            responseCode = con.getResponseCode();

            // A non-200 status keeps its real code, and the answer stays "".
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                InputStream in = con.getInputStream();
                buf = new byte[8192];
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                try {
                    while (true) {
                        int read = in.read(buf, 0, 8192);
                        if (read == -1) {
                            break;
                        }
                        os.write(buf, 0, read);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A body cut off midway is no answer, so it ends as code 0 with an empty body.
                    responseCode = 0;
                    os.reset();
                }
                // Decoded with the platform default charset, as in GET.
                answer = new String(os.toByteArray());
                os.close();
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The connection is released here after success and after failure alike.
            if (con != null) {
                con.disconnect();
            }
        }
        Log.i("HTTP", "[" + responseCode + "] " + answer);
        return new str_http_response(responseCode, answer);
    }


    /**
     * Parses a 200 response body as XML. reconnect counts the extra tries allowed after an
     * exception: with reconnect = 2 there are up to three attempts, each retry after a one-second
     * pause. A non-200 status returns null at once with no retry, and so does an exception once
     * reconnect reaches 0.
     */
    public Document GET_DOCUMENT(String parUrl, HashMap<String, String> params, int reconnect) {
        HttpURLConnection con = null;
        try {
            // Unlike GET, the "?" and the query are always appended, so params must be a map.
            URL url = new URL(parUrl + "?" + getPostDataString(params));
            con = (HttpURLConnection) url.openConnection();
            con.setReadTimeout(15000);
            con.setConnectTimeout(15000);
            con.setRequestMethod("GET");
            con.setDoInput(true);
            // Output stays off: with it, Android's connection sends the GET as a POST.
            con.setDoOutput(false);
            int responseCode = con.getResponseCode();
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                InputStream in = con.getInputStream();
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // Entity references are kept as nodes instead of being replaced by their text.
                dbf.setExpandEntityReferences(false);
                DocumentBuilder db = dbf.newDocumentBuilder();
                // External DTDs and entities are read as empty rather than fetched.
                db.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
                Document doc = db.parse(in);
                in.close();
                return doc;
            } else {
                Log.i("responseCode", responseCode + "");
                con.disconnect();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // The failed try's connection is let go before the next one.
            if (con != null) {
                con.disconnect();
            }
            if (reconnect > 0) {
                try {
                    // An interrupted pause is only logged, and the retry still happens.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Each retry is a fresh recursive call with one fewer try left, so the recursion
                // depth is at most reconnect.
                return GET_DOCUMENT(parUrl, params, reconnect - 1);
            }

        }
        return null;
    }

    /**
     * sent is the number of file bytes written so far across all file parts, and all is their
     * total. POST calls it after each chunk of at most 2000 bytes.
     */
    public interface Progress {
        void onProgress(int sent, int all);
    }
}
