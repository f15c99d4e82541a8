/*
 * Sends form fields and files to a URL as one multipart/form-data POST and returns the response
 * body decoded as UTF-8. Fields are written first, each as its own part. Each file is then
 * streamed from disk in 4096-byte chunks under its parameter name, file name and content type, and
 * a closing boundary ends the body. The whole body is written before getInputStream, which
 * completes the request and reads the reply.
 */
package app.com.wolaifu.net;

import app.com.wolaifu.utils.FormFile;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class Network_connection {

    /**
     * The server splits the body on this string, so it must not occur inside any field value or
     * file content.
     */
    private static final String BOUNDARY = "----WolaifuFormBoundary7MA4YWxkTrZu0gW";

    /**
     * multipart/form-data 上传表单字段和文件，返回服务器的回复
     */
    public static String postFileList(String actionUrl, Map<String, String> params, List<FormFile> files) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(actionUrl).openConnection();
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        conn.setConnectTimeout(15000);
        // No fixed-length or chunked streaming mode is set, so HttpURLConnection buffers the
        // entire body in memory before sending it.
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Each part is "--" plus the boundary, a header line, a blank line, then the value and
            // CRLF. Key "id" with value "7" gives a part whose content is just "7".
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
        }
        // This buffer is shared by the file copy loop and by the reply reader below.
        byte[] buffer = new byte[4096];
        for (FormFile formFile : files) {
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + formFile.getParameterName()
                    + "\"; filename=\"" + formFile.getFileName() + "\"\r\nContent-Type: " + formFile.getContentType()
                    + "\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(formFile.getFile());
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            // CRLF ends the file's bytes, so the next boundary starts on its own line.
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The trailing "--" after the boundary marks the end of the multipart body.
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        out.flush();
        out.close();

        // If the server answers with status 400 or above, getInputStream throws IOException, so
        // the caller sees an exception rather than the error body.
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        int len;
        while ((len = in.read(buffer)) != -1) {
            reply.write(buffer, 0, len);
        }
        in.close();
        conn.disconnect();
        return reply.toString("UTF-8");
    }
}
