/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode and PKCS5 padding, carrying ciphertext as
 * URL-safe Base64 without line wrapping; both directions build their cipher through one helper, so
 * key, IV and encoding always match.
 */
package app.com.wolaifu.utils;

import android.util.Base64;

import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES {

    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP;

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key's UTF-8 bytes must number 16, 24 or 32 and the IV's exactly 16, or init throws;
        // decrypt turns that failure into null, while encrypt passes it on.
        cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"), new IvParameterSpec(iv.getBytes("UTF-8")));
        return cipher;
    }

    public static String encrypt(String key, String iv, String text) throws Exception {
        byte[] data = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes("UTF-8"));
        return Base64.encodeToString(data, FLAGS);
    }

    // 解密失败返回 null
    public static String decrypt(String key, String iv, String text) throws IOException {
        try {
            byte[] data = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(text.trim(), FLAGS));
            return new String(data, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
