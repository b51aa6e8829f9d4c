/*
 * Produces a salt and a matching signature for a request, which Gson serializes under the keys
 * salt and sign. The constructor fills both at once, so every new instance carries a fresh pair.
 * The salt is a number from 0 to 899 stored as text, for example "457".
 */
package fm.radio.utils;

import android.util.Base64;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class RequestSigner {
    @Expose
    @SerializedName("salt")
    private String salt = "";

    @Expose
    @SerializedName("sign")
    private String signature = "";

    public RequestSigner() {
        int salt_ = generateSalt();

        salt += salt_;
        // MD5 hex of the shared key followed by the salt
        signature = md5Hex("YOUR_SECRET_KEY" + salt);
    }

    private int generateSalt() {
        SecureRandom r = new SecureRandom();
        int salt_ = r.nextInt(900);
        return salt_;
    }

    public static String md5Hex(String message){
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(message.getBytes());
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking gives each byte a value from 0 to 255, printed as two lowercase hex
                // digits, so a byte of -1 becomes ff and the result is always 32 characters; it is
                // null only when MD5 is unavailable.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    // encode param with base64
    public static String base64Encode(String message) {
        // Base64.DEFAULT wraps long output into lines and ends it with a line break.
        byte[] bytes = Base64.encode(message.getBytes(), Base64.DEFAULT);
        return new String(bytes);
    }
}
