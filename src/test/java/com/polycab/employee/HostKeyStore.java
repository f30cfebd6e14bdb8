/*
 * Registers a JCA provider named "AndroidKeyStore" that offers a KeyStore and an AES KeyGenerator,
 * both working on the static KEYS map. A key made through a KeyGenParameterSpec is put in the map
 * under the spec's alias, and the KeyStore reads, lists and deletes keys by alias there. install
 * must run before the app asks for the store, and it also drops keys left by an earlier test.
 */
package com.polycab.employee;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * The device's "AndroidKeyStore", which Robolectric (the app's host) lacks: AES keys kept in memory
 * under their alias, made by a KeyGenerator that takes the KeyGenParameterSpec the app passes.
 */
public final class HostKeyStore extends Provider {
    /**
     * Static, because JCA creates Store and Generator by reflection and they can share keys only
     * through this map. It is a plain HashMap with no locking.
     */
    static final Map<String, Key> KEYS = new HashMap<>();

    private HostKeyStore() {
        // The provider's name is what KeyStore.getInstance("AndroidKeyStore") and lookups by
        // provider name resolve to.
        super("AndroidKeyStore", "1.0", "host key store");
        // JCA instantiates these classes by name, so they are public static nested classes with
        // no-argument constructors.
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", Generator.class.getName());
    }

    /** Puts the key store in place, empty. */
    public static void install() {
        KEYS.clear();
        // Security.addProvider returns -1 and keeps the old provider when one with this name is
        // already present, so the old one is removed first.
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new HostKeyStore());
    }

    public static final class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        /**
         * Password and certificate chain are ignored; only the key is kept.
         */
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        @Override public Date engineGetCreationDate(String alias) { return null; }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        /**
         * Store and load do nothing, because the contents live only in KEYS.
         */
        @Override public void engineStore(OutputStream stream, char[] password) { }
        @Override public void engineLoad(InputStream stream, char[] password) { }
    }

    public static final class Generator extends javax.crypto.KeyGeneratorSpi {
        private String alias;

        @Override protected void engineInit(SecureRandom random) { }
        @Override protected void engineInit(int keySize, SecureRandom random) { }
        @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            // The alias is remembered for engineGenerateKey. Any other spec type fails the cast;
            // if the generator is never initialised this way, the key is stored under a null
            // alias.
            alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
        }

        @Override protected SecretKey engineGenerateKey() {
            try {
                // Keys are made by the host JVM's SunJCE AES generator, at 256 bits.
                KeyGenerator aes = KeyGenerator.getInstance("AES", "SunJCE");
                aes.init(256);
                SecretKey key = aes.generateKey();
                KEYS.put(alias, key);
                return key;
            } catch (Exception e) {
                // Checked exceptions, such as a missing SunJCE provider, are wrapped because
                // engineGenerateKey cannot declare them.
                throw new IllegalStateException(e);
            }
        }
    }
}
