/*
 * Test helper that drives a local Parse REST endpoint over HTTP and reads its log file from the
 * working directory. newPhone hands out random phone numbers that tests use as usernames and as
 * markers on the rows they add. verificationCode scans the server log for a phone's latest code.
 * create, find and signUp all go through call, which sends JSON with the application id and master
 * key headers and turns any status of 400 or more into an IOException carrying the response body.
 */
package t2d.wyb;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a person does on the backend stand-in of stubs/parse-server: reads a verification code
 * from its log and reads or adds rows with the master key.
 */
public class ParseServer {

    private static final String URL = "http://127.0.0.1:1337/parse/";
    private static final Random random = new Random();

    /** A US phone number no earlier test has used. */
    public static String newPhone() {
        // nextInt(9000000) gives 0 to 8999999, so adding 1000000 always yields seven digits and
        // the result is ten digits starting with 555; for example nextInt returning 234 gives
        // 5551000234.
        return "555" + (1000000 + random.nextInt(9000000));
    }

    /**
     * Returns the code from the last matching line, so a newer code for the same phone wins, or
     * null if no line matches; the whole log is re-read on each call.
     */
    public static String verificationCode(String phone) throws IOException {
        String code = null;
        List<String> lines = Files.readAllLines(Paths.get("stubs/parse-server/server.log"));
        for (String line : lines) {
            if (line.contains("Verification code for " + phone + ": ")) {
                // Takes the text after the last space, so a line ending "Verification code for
                // 5551000234: 482913" yields "482913".
                code = line.substring(line.lastIndexOf(' ') + 1).trim();
            }
        }
        return code;
    }

    public static JSONObject create(String className, JSONObject row) throws IOException, JSONException {
        return new JSONObject(call("POST", "classes/" + className, row.toString()));
    }

    public static JSONArray find(String className, JSONObject where) throws IOException, JSONException {
        // The where object travels as URL-encoded JSON in the query string, and only the results
        // array of the answer is returned.
        String query = URLEncoder.encode(where.toString(), "UTF-8");
        return new JSONObject(call("GET", "classes/" + className + "?where=" + query, null)).getJSONArray("results");
    }

    /** A verified user with a session, as the sign-in leaves it; answers its session token. */
    public static JSONObject signUp(String phone, String displayName) throws IOException, JSONException {
        // The password is the phone number itself, so the login below can send the same value
        // twice; verified is written directly with the master key.
        JSONObject user = new JSONObject().put("username", phone).put("password", phone)
                .put("phone", phone).put("displayName", displayName).put("verified", true);
        call("POST", "users", user.toString());
        // The phone is not URL-encoded here, which works for the digits-only numbers newPhone
        // makes; callers get the whole login response object.
        return new JSONObject(call("GET", "login?username=" + phone + "&password=" + phone, null));
    }

    public static JSONObject pointer(String className, String objectId) throws JSONException {
        return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", objectId);
    }

    private static String call(String method, String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(URL + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
        connection.setRequestProperty("X-Parse-Master-Key", "MASTER_KEY");
        connection.setRequestProperty("Content-Type", "application/json");
        // GET calls pass a null body, so no output stream is opened and no body is sent.
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        // Below 400 the body is read from getInputStream; at 400 or more it comes from
        // getErrorStream, because getInputStream throws for error statuses and the error text
        // would be lost.
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            String answer = bytes.toString("UTF-8");
            if (status >= 400) {
                throw new IOException(method + " " + path + ": " + status + " " + answer);
            }
            return answer;
        }
    }
}
