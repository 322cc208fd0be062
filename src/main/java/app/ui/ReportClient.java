/*
 * Client of the app backend's install report: one POST of {account, email, versionCode, channel}
 * to CampusHelper.resolveServerBase() + "/api/app/install". It answers true only when the backend
 * accepts the report (HTTP 200 with "ok"), so VersionReporter records the version only then.
 */
package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public final class ReportClient {
    private ReportClient() {
    }

    /** Blocking; network errors throw, and VersionReporter counts them as not reported. */
    public static boolean reportInstall(String account, long versionCode, String email) throws Exception {
        byte[] body = new JSONObject()
                .put("account", account == null ? "" : account)
                .put("email", email == null ? "" : email)
                .put("versionCode", versionCode)
                .put("channel", "formal")
                .toString().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection conn = (HttpURLConnection) new URL(CampusHelper.resolveServerBase() + "/api/app/install").openConnection();
        conn.setRequestMethod("POST");
        conn.setConnectTimeout(6000);
        conn.setReadTimeout(6000);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try {
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            if (conn.getResponseCode() != 200) {
                return false;
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    text.write(buf, 0, n);
                }
            }
            return new JSONObject(new String(text.toByteArray(), StandardCharsets.UTF_8)).optBoolean("ok", false);
        } finally {
            conn.disconnect();
        }
    }
}
