/*
 * Encrypts a string with an RSA public key read from the app assets and returns the ciphertext as
 * Base64 text. encrypt loads the key again on every call: readPublicKeyPem joins the lines of the
 * asset file into one string, decodeBase64 turns that text into bytes, and loadPublicKey parses
 * the bytes as an X.509 public key. Failures are printed and turned into a null or empty result
 * rather than thrown to the caller.
 */
package fentalia.commonmodule.Utils;

import android.content.Context;
import android.util.Base64;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSACodeHelper {

    // 加载公钥
    private static RSAPublicKey loadPublicKey(Context context) {
        // Stays null if reading, decoding or parsing fails; the exception is only printed.
        RSAPublicKey rsaPublicKey = null;
        try {
            String publicKeyText = readPublicKeyPem(context);

            byte[] buffer = decodeBase64(publicKeyText);

            // X509EncodedKeySpec expects the DER-encoded SubjectPublicKeyInfo structure, so the
            // decoded asset text must hold exactly that.
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
            rsaPublicKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return rsaPublicKey;
    }

    // 公钥加密
    public static String encrypt(Context context, String content) {
        // Remains null unless every step in the try block succeeds.
        String encrypted = null;
        try {
            // PKCS#1 v1.5 padding limits one block to the key size in bytes minus 11. For a
            // 2048-bit key that is 256 - 11 = 245 bytes. Longer content makes doFinal throw
            // IllegalBlockSizeException, and the method then returns null.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, loadPublicKey(context));
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            byte[] result = cipher.doFinal(content.getBytes());
            encrypted = encodeBase64(result);
        } catch (IllegalBlockSizeException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (InvalidKeyException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (BadPaddingException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (NoSuchAlgorithmException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (NoSuchPaddingException e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            // Returning from finally also discards any exception not caught above, so this method
            // never throws. Callers get either the Base64 text or null.
            return encrypted;
        }
    }

    private static String encodeBase64(byte[] b) {
        // Base64.DEFAULT wraps the output at 76 characters and ends it with a newline, so the
        // returned text can span several lines.
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    private static byte[] decodeBase64(String b) {
        return Base64.decode(b, Base64.DEFAULT);
    }

    /**
     * @Description 读取 公钥文件
     */

    private static String readPublicKeyPem(Context context) {
        try {
            StringBuffer fileContext = new StringBuffer();
            // A missing asset raises IOException, and the method then returns an empty string.
            InputStream is = context.getResources().getAssets().open("public.pem");
            // GBK is ASCII-compatible, so Base64 key text reads the same as it would under UTF-8.
            InputStreamReader isReader = new InputStreamReader(is, "GBK");
            BufferedReader bufReader = new BufferedReader(isReader);
            String line = "";
            // Lines are appended without separators, giving one unbroken string for decodeBase64.
            while ((line = bufReader.readLine()) != null)
                fileContext.append(line);
            return fileContext.toString();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return "";
    }

}
