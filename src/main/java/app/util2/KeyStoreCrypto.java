/*
 * Encrypts and decrypts strings with an AES key kept in the Android KeyStore under a fixed alias,
 * using GCM with a 128-bit tag. getOrCreateSecretKey fetches or generates that key and returns
 * null on any failure. Callers pass the key to encrypt, which puts a random nonce in front of the
 * encrypted bytes and Base64-encodes the whole. They also pass it to decrypt, which splits that
 * layout back apart and, if the tag check fails, retries with a fixed nonce over the whole value.
 */
package app.util2;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class KeyStoreCrypto {

    private static final String ANDROID_KEYSTORE = "AndroidKeyStore";
    private static final String AES_MODE = "AES/GCM/NoPadding";
    private static final String KEY_ALIAS = "secretKeyAlias";
    /**
     * 12 bytes is the GCM nonce length the keystore generates, and it is also the prefix length
     * that decrypt splits off.
     */
    private static final int GCM_NONCE_LENGTH = 12;

    /**
     * Any exception, such as a keystore that fails to load, is printed and yields null. A null key
     * makes decrypt return its input unchanged and makes encrypt throw InvalidKeyException.
     */
    public static final Key getOrCreateSecretKey() {
        SecretKey secretKey = null;
        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
            keyStore.load(null);

            // reuse the key stored under the alias, otherwise generate a new one
            if (keyStore.containsAlias(KEY_ALIAS))
                secretKey = (SecretKey) keyStore.getKey(KEY_ALIAS, null);
            else
                secretKey = generateSecretKey(KEY_ALIAS);

        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return secretKey;
    }

    public static String
    decrypt(String valueToDecrypt, Key secretKey) throws
            UnsupportedEncodingException,
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {
        if (secretKey == null) {
            Log.i("Crypto.decrypt()", "Key is null, returning same value");
            // With no key the input comes back as it is, without Base64 decoding.
            return valueToDecrypt;
        }

        Cipher cipher = Cipher.getInstance(AES_MODE);
        byte[] decoded = Base64.decode(valueToDecrypt, Base64.NO_WRAP);
        // The value starts with the nonce it was encrypted with.
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(128, decoded, 0, GCM_NONCE_LENGTH));
        try {
            // Bytes 12 onward hold the ciphertext followed by the 16-byte tag. A wrong key, a
            // wrong nonce or altered bytes fail the tag check with AEADBadTagException, a
            // BadPaddingException subclass, which leads to the fallback.
            byte[] decryptedData = cipher.doFinal(decoded, GCM_NONCE_LENGTH, decoded.length - GCM_NONCE_LENGTH);
            return new String(decryptedData, "UTF-8");
        } catch (BadPaddingException e) {
            // A value saved before the nonce was stored with it used this fixed nonce.
            String gcmParamString = "xmw_mkonnect";
            byte[] gcmParam = gcmParamString.getBytes();
            // The fallback decrypts all the decoded bytes with the fixed nonce. If the tag still
            // fails, that BadPaddingException propagates to the caller.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(128, gcmParam));
            byte[] decryptedData = cipher.doFinal(decoded);
            return new String(decryptedData, "UTF-8");
        }
    }

    public static String
    encrypt(String valueToEncrypt,
            Key secretKey) throws
            UnsupportedEncodingException,
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {
        if (secretKey == null) {
            Log.i("Crypto.encrypt()", "Key is null, cannot encrypt");
            throw new InvalidKeyException("Key is null");
        }

        Cipher cipher = Cipher.getInstance(AES_MODE);
        // A fresh random nonce each time, kept in front of the encrypted bytes.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        // The stored layout is the nonce, then the ciphertext with its 16-byte tag. A 5-byte
        // string gives 12 + 5 + 16 = 33 bytes, which Base64 turns into 44 characters.
        byte[] nonce = cipher.getIV();
        byte[] encryptedValue = cipher.doFinal(valueToEncrypt.getBytes("UTF-8"));
        byte[] stored = new byte[nonce.length + encryptedValue.length];
        System.arraycopy(nonce, 0, stored, 0, nonce.length);
        System.arraycopy(encryptedValue, 0, stored, nonce.length, encryptedValue.length);
        return new String(Base64.encode(stored, Base64.NO_WRAP), "UTF-8");
    }

    public static final SecretKey generateSecretKey(String ENCODED_KEY_ALIAS) throws InvalidAlgorithmParameterException,
            NoSuchAlgorithmException,
            NoSuchProviderException {
        // Creates an AES key for encryption and decryption in GCM mode without padding, under the
        // given alias. setRandomizedEncryptionRequired(false) allows a caller-supplied nonce when
        // encrypting; encrypt here lets the keystore choose one.
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE);
        // Set the alias of the entry in Android KeyStore where the key will appear
        // and the constrains (purposes) in the constructor of the Builder
        keyGenerator.init(new KeyGenParameterSpec.Builder(ENCODED_KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setRandomizedEncryptionRequired(false)
                .build());
        return keyGenerator.generateKey();
    }
}
