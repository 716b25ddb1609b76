/*
 * Wraps a symmetric cipher that holds one secret key and one SunJCE Cipher, and names the
 * Blowfish, DES and DESede algorithms. A key is either generated for an algorithm or built from
 * raw bytes. A lazily loaded default instance uses DESede with key bytes from a serialized
 * resource. encrypt and decrypt re-initialise the same Cipher with the stored key on each call.
 */
package com.zenvoto.gtip.component.security;

import com.sun.crypto.provider.SunJCE;

import java.io.ObjectInputStream;
import java.security.Key;
import java.security.Provider;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 对称加解密算法。使用相同的密钥加密和解密。
 */
public class SingleCipher {
    public static final String BLOWFISH = "Blowfish";
    public static final String DES = "DES";
    public static final String DESEDE = "DESede";
    /**
     * Both key and cipher stay null when a constructor fails; the error only appears on stderr.
     */
    private SecretKey key;
    private Cipher cipher;
    private Provider provider = new com.sun.crypto.provider.SunJCE();
    private static SingleCipher singleCipher;

    /**
     * 
     * @param alg 算法名，生成新的密钥
     */
    public SingleCipher(String alg){
        try {
            this.key = KeyGenerator.getInstance(alg, provider).generateKey();
            this.cipher = Cipher.getInstance(alg, provider);
        } catch (Exception e) {
            System.err.println("can not initialize the one cipher->"+e.getMessage());
        }
    }

    public static SingleCipher getDefaultCipher() throws Exception {
        // Exceptions are caught and printed, so even with the throws clause a failed load returns
        // null and the next call tries again.
        if(null == singleCipher){
            ObjectInputStream ois = null;
            try {
                ois = new ObjectInputStream(SingleCipher.class.getResourceAsStream("/com/zenvoto/gtip/component/security/sc.xml"));
                singleCipher = new SingleCipher((byte[]) ois.readObject(),DESEDE);
            }catch (Exception e){
                System.err.println("init error->"+e.getMessage());
            }finally {
                if(null != ois)
                    try{
                        ois.close();
                    }catch (Exception e1){ }
            }
        }
        return singleCipher;
    }

    /**
     *
     * @param code 密钥字节
     * @param alg  算法名
     */
    public SingleCipher(byte[] code,String alg){
        try {
            this.key = new SecretKeySpec(code, alg);
            // Passing only the algorithm name leaves mode and padding to the provider's defaults.
            this.cipher = Cipher.getInstance(alg, provider);
        } catch (Exception e) {
            System.err.println("can not initialize the one cipher->"+e.getMessage());
        }
    }

    /**
     * 返回密钥    <br/>
     * 初始化失败时为空
     * @return
     */
    public Key getKey(){
        return this.key;
    }

    /**
     * 使用密钥加密
     * @param sourceBytes
     * @return
     * @throws Exception
     */
    public byte[] encrypt(byte[] sourceBytes) throws Exception {
        // Re-initialising on every call resets the shared Cipher, so an encrypt after a decrypt
        // runs in the right mode.
        this.cipher.init(Cipher.ENCRYPT_MODE, key);
        return this.cipher.doFinal(sourceBytes);
    }

    /**
     * 使用密钥解密
     * @param sourceBytes
     * @return
     * @throws Exception
     */
    public byte[] decrypt(byte[] sourceBytes) throws Exception {
        this.cipher.init(Cipher.DECRYPT_MODE, key);
        return this.cipher.doFinal(sourceBytes);
    }
}
