/*
 * The campus-network account and the login records kept on this device. The account (Credentials)
 * is stored only encrypted: AES-GCM under the key "yzu-campus-account-v1" of the AndroidKeyStore,
 * the IV and the ciphertext in the "campus_account" preferences (prefs). Clearing those
 * preferences and deleting the key forgets the account for good (AccountClearAction 0). A stored
 * account that can no longer be decrypted makes loadAccount throw, which the callers report as
 * "凭据无法解密". The login records (LoginRecord, newest first, at most 30) live in the
 * "login_records" preferences and feed the widgets, the tile, LoginWorker.shouldNotify and the
 * diagnostics. The int of the second constructor only names the caller's use (0 records,
 * 1 account); both open the same store.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public final class LocalStore {
    public static final String KEY_ALIAS = "yzu-campus-account-v1";
    /** A saved account is re-stamped as verified when its stamp is older than this. */
    public static final long STALE_AFTER_MS = 24L * 60 * 60 * 1000;
    private static final String ACCOUNT_KEY = "account_v1";
    private static final String RECORDS_KEY = "records_v1";
    private static final int MAX_RECORDS = 30;
    private static final Object LOCK = new Object();

    /** The encrypted account ("campus_account"). */
    public final SharedPreferences prefs;
    /** The login records ("login_records"). */
    public final SharedPreferences records;

    public LocalStore(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.prefs = app.getSharedPreferences("campus_account", 0);
        this.records = app.getSharedPreferences("login_records", 0);
    }

    public LocalStore(Context context, int use) {
        this(context);
    }

    // ---- the account ----

    /** The saved account, null when none is saved; throws when the saved one cannot be decrypted. */
    public Credentials loadAccount() {
        String stored = prefs.getString(ACCOUNT_KEY, null);
        if (stored == null || stored.isEmpty()) {
            return null;
        }
        try {
            int sep = stored.indexOf(':');
            byte[] iv = Base64.decode(stored.substring(0, sep), Base64.NO_WRAP);
            byte[] data = Base64.decode(stored.substring(sep + 1), Base64.NO_WRAP);
            SecretKey key = accountKey(false);
            if (key == null) {
                throw new IllegalStateException("加密密钥已不存在");
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, iv));
            JSONObject json = new JSONObject(new String(cipher.doFinal(data), StandardCharsets.UTF_8));
            return new Credentials(json.getString("userId"), json.getString("password"),
                    json.getString("service"), json.optLong("verifiedAt", 0L));
        } catch (Exception e) {
            throw new IllegalStateException("凭据无法解密", e);
        }
    }

    /** Encrypts and stores the account, replacing any saved one; creates the key when missing. */
    public void saveAccount(Credentials credentials) {
        try {
            JSONObject json = new JSONObject()
                    .put("userId", credentials.userId)
                    .put("password", credentials.password)
                    .put("service", credentials.service)
                    .put("verifiedAt", credentials.verifiedAt);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, accountKey(true));
            byte[] data = cipher.doFinal(json.toString().getBytes(StandardCharsets.UTF_8));
            String stored = Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":"
                    + Base64.encodeToString(data, Base64.NO_WRAP);
            if (!prefs.edit().putString(ACCOUNT_KEY, stored).commit()) {
                throw new IllegalStateException("账号没能写入本机");
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("账号加密失败", e);
        }
    }

    /**
     * After a fresh login with this account: stamps it as verified now, but writes only when the
     * stamp it carries is older than STALE_AFTER_MS, so frequent logins do not rewrite the store.
     */
    public static void saveAccountIfStale(LocalStore store, Credentials credentials) {
        long now = System.currentTimeMillis();
        if (now - credentials.verifiedAt < STALE_AFTER_MS) {
            return;
        }
        store.saveAccount(new Credentials(credentials.userId, credentials.password, credentials.service, now));
    }

    /** The AES key of the account in the AndroidKeyStore; null when missing and create is false. */
    private static SecretKey accountKey(boolean create) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        Key key = keyStore.getKey(KEY_ALIAS, null);
        if (key instanceof SecretKey) {
            return (SecretKey) key;
        }
        if (!create) {
            return null;
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .build());
        return generator.generateKey();
    }

    // ---- the login records ----

    public void addRecord(LoginRecord record) {
        synchronized (LOCK) {
            List<LoginRecord> list = getRecords();
            list.add(0, record);
            JSONArray array = new JSONArray();
            for (int i = 0; i < list.size() && i < MAX_RECORDS; i++) {
                LoginRecord r = list.get(i);
                try {
                    array.put(new JSONObject().put("time", r.time).put("title", r.title)
                            .put("detail", r.detail).put("level", r.level));
                } catch (Exception ignored) {
                    // org.json only throws for non-finite numbers, which a record never holds
                }
            }
            records.edit().putString(RECORDS_KEY, array.toString()).apply();
        }
    }

    /** The records, newest first; an unreadable list reads as empty. */
    public List<LoginRecord> getRecords() {
        ArrayList<LoginRecord> list = new ArrayList<>();
        String raw = records.getString(RECORDS_KEY, null);
        if (raw == null) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(raw);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                list.add(new LoginRecord(o.getLong("time"), o.getString("title"), o.getString("detail"), o.getInt("level")));
            }
        } catch (Exception e) {
            list.clear();
        }
        return list;
    }

    public LoginRecord getLatestRecord() {
        List<LoginRecord> list = getRecords();
        return list.isEmpty() ? null : list.get(0);
    }
}
