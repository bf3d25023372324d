/*
 * Encrypts and decrypts strings with single DES under one fixed built-in key. Text is encoded as
 * UTF-8, enciphered and returned as Base64, and decrypt reverses those steps. Only output of
 * encrypt, or data made with the same key and settings, decrypts correctly.
 */
package cn.soltetro.smartclassroom.utils;

import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DES3 {

    private static final String DES = "DES";
    private static final String ENCODE = "UTF-8";
    /**
     * DESKeySpec uses the first 8 bytes of this string's UTF-8 form as the key and throws if there
     * are fewer than 8.
     */
    private static final String DEFAULTKEY = "YOUR_DES_KEY";

    /**
     * Description 根据键值进行加密
     * @param data
     * @return String
     * @throws Exception
     */
    public static String encrypt(String data) throws Exception {
        byte[] bt = encrypt(data.getBytes(ENCODE), DEFAULTKEY.getBytes(ENCODE));
        // Base64.DEFAULT wraps the output with line breaks and ends it with a newline; the decode
        // call in decrypt accepts that form back.
        return Base64.encodeToString(bt, Base64.DEFAULT);
    }

    /**
     * 根据键值进行加密
     * @param data
     * @param key  加密键byte数组
     * @return
     * @throws Exception
     */
    private static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        // 生成一个可信任的随机数源
        SecureRandom sr = new SecureRandom();
        // 从原始密钥数据创建DESKeySpec对象
        DESKeySpec dks = new DESKeySpec(key);
        // 创建一个密钥工厂，然后用它把DESKeySpec转换成 一个SecretKey对象
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
        SecretKey securekey = keyFactory.generateSecret(dks);
        // Cipher对象实际完成加密操作
        Cipher cipher = Cipher.getInstance(DES);
        // 用密钥初始化Cipher对象
        cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);
        // Asking for "DES" alone leaves the mode and padding to the provider's defaults, so both
        // sides must run on providers with the same defaults.
        return cipher.doFinal(data);
    }

    /**
     * Description 根据键值进行解密
     * @param data
     * @return String
     * @throws IOException
     * @throws Exception
     */
    public static String decrypt(String data) throws IOException, Exception {
        // Null input returns null here; encrypt has no such check and fails on a null string.
        if (data == null)
        {
            return null;
        }
        byte[] buf = Base64.decode(data, Base64.DEFAULT);
        byte[] bt = decrypt(buf, DEFAULTKEY.getBytes(ENCODE));
        return new String(bt, ENCODE);
    }

    /**
     * 根据键值进行解密
     * @param data
     * @param key  加密键byte数组
     * @return
     * @throws Exception
     */
    private static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        // 生成一个可信任的随机数源
        SecureRandom sr = new SecureRandom();
        // 从原始密钥数据创建DESKeySpec对象
        DESKeySpec dks = new DESKeySpec(key);
        // 创建一个密钥工厂，然后用它把DESKeySpec转换成 一个SecretKey对象
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
        SecretKey securekey = keyFactory.generateSecret(dks);
        // Cipher对象实际完成解密操作
        Cipher cipher = Cipher.getInstance(DES);
        // 用密钥初始化Cipher对象
        cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
        // doFinal throws when the input length or padding does not fit, for example for text
        // altered after encryption or made with another key.
        return cipher.doFinal(data);
    }
}
