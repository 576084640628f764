/*
 * Builds a multipart/form-data POST body by hand. It writes each optional text field as its own
 * part, then one JPEG part holding the raw bytes, then the closing boundary. The response is
 * parsed by the inherited Gson handling.
 */
package com.selvolin.cijian.live.login.utils;

import com.android.volley.Response;
import com.selvolin.cijian.live.utils.gson.GsonRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * multipart/form-data的POST请求：一个文件块加上可选的表单字段，返回的JSON用Gson解析。
 */
public class MyMultiPartRequest<T> extends GsonRequest<T> {

    /**
     * Computed once when the class loads, so every request in the process shares it.
     * getBodyContentType and getBody must use the same value.
     */
    private static final String BOUNDARY = "----cijianFormBoundary" + Long.toHexString(System.currentTimeMillis());

    private final String mFileField;
    private final byte[] mData;
    private final Map<String, String> mFields;

    public MyMultiPartRequest(String url, Class<T> clazz, Response.Listener<T> listener,
                              Response.ErrorListener errorListener, String fileField, byte[] data,
                              Map<String, String> fields) {
        super(Method.POST, url, clazz, listener, errorListener);
        mFileField = fileField;
        mData = data;
        mFields = fields;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // With a null map, only the file part is written.
            if (mFields != null) {
                for (Map.Entry<String, String> field : mFields.entrySet()) {
                    write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                            + "\"\r\n\r\n" + field.getValue() + "\r\n");
                }
            }
            // The filename is the field name plus ".jpg", and the part is always labelled
            // image/jpeg, whatever mData holds.
            write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + mFileField
                    + "\"; filename=\"" + mFileField + ".jpg\"\r\nContent-Type: image/jpeg\r\n\r\n");
            // The bytes go in unencoded between the part header's blank line and the closing CRLF.
            out.write(mData);
            write(out, "\r\n--" + BOUNDARY + "--\r\n");
        } catch (IOException e) {
            // OutputStream.write(byte[]) declares IOException, so it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
