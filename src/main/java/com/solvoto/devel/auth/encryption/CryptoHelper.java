/*
 * Wraps a jasypt BasicTextEncryptor whose password is set once, in the constructor, to the fixed
 * SEED, so any two instances can decrypt each other's output.
 */
package com.solvoto.devel.auth.encryption;

import org.jasypt.util.text.BasicTextEncryptor;

public class CryptoHelper {
    public static final String SEED = "ENCRYPTION_PASSWORD_PLACEHOLDER";

    final BasicTextEncryptor encryptor = new BasicTextEncryptor();

    public CryptoHelper(){
        encryptor.setPassword(SEED);
    }

    public String encrypt(String plainText) throws Exception{
        return encryptor.encrypt(plainText);
    }

    public String decrypt(String encrypted) throws Exception{
        return encryptor.decrypt(encrypted);
    }
}
