/*
 * Reads a response body from a stream and inspects it as JSON, mostly through its "responseHeader"
 * object: status checks against 200, 304 and 403, a lastModified timestamp, plus
 * "response.session", a top-level "sid" and locale-keyed text. The status and field readers return
 * false, -1 or null on null or empty input without parsing, and most parse failures are caught,
 * printed with printStackTrace and turned into that same fallback instead of thrown.
 */
package com.selvolin.cijian.live.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * Lines are joined with their terminators dropped, so "a\nb" becomes "ab", and bytes decode
     * with the platform default charset. A null stream gives null, and any IOException also gives
     * null because string is assigned only after the loop completes.
     */
    public static String readFromStream(InputStream is) {
        String string = null;
        if (is != null) {
            StringBuilder sb = new StringBuilder();
            String line;
            BufferedReader bReader = new BufferedReader(new InputStreamReader(is));
            try {
                while ((line = bReader.readLine()) != null) {
                    sb.append(line);
                }
                string = sb.toString();
            } catch(IOException e) {
                e.printStackTrace();
                if (e instanceof SocketException  
                   || e instanceof SocketTimeoutException
                   || e instanceof UnknownHostException) {
                    return null;
                }
            }
                 
        }
        return string;
    }

    public static boolean isNewDataAvailable(String jsonContent) {
        // Starts as true, so the result is false only when a status code is read and is not 200,
        // or when the text cannot be read at all. E.g. {"responseHeader":{"status":304}} gives
        // false, while a header with no "status" but "errcode":200 gives true through the fallback
        // below.
        boolean isValid = true;
        if (jsonContent == null || "".equals(jsonContent)) {
            return false;
        }
        try {
            JSONObject jObject = new JSONObject(jsonContent);
            JSONObject jHeader = jObject.getJSONObject("responseHeader");
            int errCode = jHeader.getInt("status");

            if (errCode != 200) {
                isValid = false;
            }

        } catch (Exception re) {
            // Reached when the text, the header or its "status" cannot be read; the text is parsed
            // again and "errcode" is checked instead.
            try {
                JSONObject jObject = new JSONObject(jsonContent);
                JSONObject jHeader = jObject.getJSONObject("responseHeader");
                int errCode = jHeader.getInt("errcode");

                if (errCode != 200) {
                    isValid = false;
                }

            } catch (JSONException e) {
                re.printStackTrace();
                isValid = false;
            } catch (Exception e) {
                e.printStackTrace();
                isValid = false;
            }
        }
        return isValid;
    }

    public static boolean isValidResponseContent(String jsonContent) {
        // True only for a readable status equal to 200; getInt also accepts a numeric string such
        // as "200".
        boolean isValid = false;

        if (jsonContent == null || "".equals(jsonContent)) {
            return isValid;
        }
            try {
                JSONObject jObject = new JSONObject(jsonContent);
                JSONObject jHeader = jObject.getJSONObject("responseHeader");
                int errCode = jHeader.getInt("status");
                if (errCode == 200) {
                    isValid = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (RuntimeException re) {
                re.printStackTrace();
            }

            return isValid;
        }

    public static boolean is304Response(String jsonContent) {
        boolean is304 = false;

        // Whitespace-only input counts as empty here, unlike the sibling checks, which only test
        // for "".
        if (jsonContent == null || jsonContent.trim().length() == 0) {
            return is304;
        }
            try {
                JSONObject jObject = new JSONObject(jsonContent);
                JSONObject jHeader = jObject.getJSONObject("responseHeader");
                int errCode = jHeader.getInt("status");
                if (errCode == 304) {
                    is304 = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        return is304;
    }
    
    public static boolean isSessionTimeOut(String jsonContent) {
        boolean isTimeOut = false;
        if (jsonContent == null || "".equals(jsonContent)) {
            return isTimeOut;
        }
        try {
            JSONObject jObject = new JSONObject(jsonContent);
            // getString turns a numeric status into text, so both 403 and "403" count as a
            // timeout; a status of "ok" gives false, and a missing status ends in the catch with
            // false.
            boolean result = jObject.getJSONObject("responseHeader")
                    .getString("status").equals("ok");
            if (!result) {
                isTimeOut = jObject.getJSONObject("responseHeader")
                        .getString("status").equals("403");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (RuntimeException re) {
            re.printStackTrace();
        }

        return isTimeOut;
    }

    public static long getJsonContentTimestamp(String jsonContent) {
        if (jsonContent == null || "".equals(jsonContent)) {
            return -1;
        }

        // Stays -1 when the header or "lastModified" is missing or not a number, the same value
        // returned for empty input.
        long timestamp = -1;
        try {
            JSONObject jObject = new JSONObject(jsonContent);
            JSONObject jHeader = jObject.getJSONObject("responseHeader");
            timestamp = jHeader.getLong("lastModified");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (RuntimeException re) {
            re.printStackTrace();
        }

        return timestamp;
    }

    public static String getSession(String jsonContent) {
        if (jsonContent == null || "".equals(jsonContent)) {
            return null;
        }

        String session = null;
        try {
            JSONObject jObject = new JSONObject(jsonContent);
            // The session sits under the "response" object, not the header, and stays null when
            // absent.
            JSONObject jBody = jObject.getJSONObject("response");
            session = jBody.getString("session");

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (RuntimeException re) {
            re.printStackTrace();
        }

        return session;
    }

    public static String getSID(String jsonContent) {
        if (jsonContent == null || "".equals(jsonContent)) {
            return null;
        }

        String sid = null;
        try {
            JSONObject jObject = new JSONObject(jsonContent);
            // "sid" is read from the top level of the object.
            sid = jObject.getString("sid");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (RuntimeException re) {
            re.printStackTrace();
        }

        return sid;
    }

    public static String decodeJsonLanguageString(String json) {
        String res = json;

        // Only text starting with "{" is parsed; other input, including null, is returned
        // unchanged. The key named by the default language code is tried first, e.g. "fr" on
        // {"en":"Hi","fr":"Salut"} gives "Salut".
        if (json != null && json.startsWith("{")) {
            try {
                JSONObject object = new JSONObject(json);
                res = object.getString(JsonUtils.getLanguage());
            } catch (Exception e) {
                // When that key is missing, languages other than those compared below fall back to
                // "en", e.g. "de" on {"en":"Hi"} gives "Hi"; if that fails too, the raw JSON text
                // is returned.
                try {
                    JSONObject object = new JSONObject(json);
                    if ("zh_TW".equals(JsonUtils.getLanguage())
                            || "zh_CN".equals(JsonUtils.getLanguage())) {
                        res = object.getString("zh");
                    } else {
                        res = object.getString("en");
                    }
                } catch (Exception e1) {
                }

            }
        }
        return res;
    }

    public static String getLanguage() {
        // Returns only the lowercase language code such as "en", with no country part.
        return Locale.getDefault().getLanguage();
    }



}
