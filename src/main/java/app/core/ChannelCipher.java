package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The API's channel data cipher: AES/CBC/PKCS5Padding, the text as Base64, the AES key the SHA-256
 * of a key text and the IV the first 16 bytes of the SHA-256 of an IV text.
 * openIvs opens the IVs of the login answer with its "api" key (key and IV text both the key); open
 * opens a channel field and seal seals a value for the player's header, both with the IVs stored at login in
 * "preferenciasUser" ("encrypted_IV" the key text, "encrypted_IV2" the IV text). Any failure gives "".
 */
public final class ChannelCipher {

    public static String openIvs(String enc, String key) {
        return crypt(Cipher.DECRYPT_MODE, key, key, enc);
    }

    public static String open(Context ctx, String s) {
        SharedPreferences prefs = ctx.getSharedPreferences("preferenciasUser", Context.MODE_PRIVATE);
        return crypt(Cipher.DECRYPT_MODE, prefs.getString("encrypted_IV", ""), prefs.getString("encrypted_IV2", ""), s);
    }

    public static String seal(Context ctx, String s) {
        SharedPreferences prefs = ctx.getSharedPreferences("preferenciasUser", Context.MODE_PRIVATE);
        return crypt(Cipher.ENCRYPT_MODE, prefs.getString("encrypted_IV", ""), prefs.getString("encrypted_IV2", ""), s);
    }

    private static String crypt(int mode, String key, String iv, String text) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(sha.digest(key.getBytes(StandardCharsets.UTF_8)), "AES"),
                    new IvParameterSpec(Arrays.copyOf(sha.digest(iv.getBytes(StandardCharsets.UTF_8)), 16)));
            if (mode == Cipher.ENCRYPT_MODE) {
                return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            }
            return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
