/*
 * Base of the app states a timetable load can end in other than a table (NeedLogin), itself a
 * CampusHelper result. Its statics rewrite the SSO screen's navigations between the WebVPN
 * gateway and the sign-in service: the gateway's proxy of the sign-in service is sent to the
 * service directly, and a direct address of an academic system is sent through the gateway.
 */
package app.ui;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.security.GeneralSecurityException;

public class AppState extends CampusHelper {
    /** Hex of the gateway's key; every gateway path of a host starts with it. */
    static final String HOST_PREFIX = "77726476706e69737468656265737421";
    /** The gateway's path of the sign-in service (sso.yzu.edu.cn). */
    static final String SSO_VPN_PATH = "/https/" + HOST_PREFIX + "e3e44ed23e2a7d1e7b0c9ce29b5b/";
    /** The academic systems reached through the gateway: undergraduate and graduate. */
    static final String[] SYSTEM_HOSTS = {"ydjwxs.yzu.edu.cn", "yjsglxt.yzu.edu.cn"};

    /**
     * For a gateway URL of the proxied sign-in service, the same page on the sign-in service
     * itself (the proxy does not keep the login); null for any other URL.
     */
    public static String webvpnToSsoUrl(String url) {
        String origin = vpnOrigin();
        if (url == null || !url.startsWith(origin + SSO_VPN_PATH)) {
            return null;
        }
        return ssoOrigin() + "/" + url.substring(origin.length() + SSO_VPN_PATH.length());
    }

    /**
     * For a direct URL of an academic system, its address through the gateway
     * (origin/scheme[-port]/hex-host/path?query); null for any other URL.
     */
    public static String mapToVpnUrl(String url) {
        URI uri;
        try {
            uri = URI.create(url);
        } catch (IllegalArgumentException e) {
            return null;
        }
        String host = uri.getHost();
        String scheme = uri.getScheme();
        if (host == null || scheme == null) {
            return null;
        }
        host = host.toLowerCase(Locale.ROOT);
        boolean system = false;
        for (String known : SYSTEM_HOSTS) {
            system |= known.equals(host);
        }
        if (!system) {
            return null;
        }
        StringBuilder b = new StringBuilder(vpnOrigin()).append('/').append(scheme.toLowerCase(Locale.ROOT));
        if (uri.getPort() > 0) {
            b.append('-').append(uri.getPort());
        }
        b.append('/').append(HOST_PREFIX).append(encodeHost(host));
        String path = uri.getRawPath();
        b.append(path == null || path.isEmpty() ? "/" : path);
        if (uri.getRawQuery() != null) {
            b.append('?').append(uri.getRawQuery());
        }
        return b.toString();
    }

    /** The gateway's encoding of a host name: AES-128-CFB with the gateway's key as key and IV, in hex. */
    static String encodeHost(String host) {
        try {
            byte[] key = "wrdvpnisthebest!".getBytes(StandardCharsets.US_ASCII);
            Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
            byte[] out = cipher.doFinal(host.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : out) {
                hex.append(String.format(Locale.ROOT, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
