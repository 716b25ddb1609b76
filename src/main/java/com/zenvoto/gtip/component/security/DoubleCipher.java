/*
 * Holds an RSA key pair and offers static block-wise encryption and decryption through the Bouncy
 * Castle provider. Instances either generate a fresh 1024-bit pair, take existing keys, or decode
 * DER byte arrays. A lazily built default instance holds only a public key read from a serialized
 * resource. encrypt splits input into cipher-sized chunks and stores each result at a fixed
 * stride, and decrypt feeds fixed-size chunks back through the cipher.
 */
package com.zenvoto.gtip.component.security;

import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 双向编解码（RSA）
 */
public class DoubleCipher {
    /**
     * One provider instance is shared by key generation, key decoding and every Cipher lookup.
     */
    private static Provider provider = new BouncyCastleProvider();
    private PrivateKey privateKey;
    private PublicKey publicKey;
    //算法名
    private static final String ALG = "RSA";
    /**
     * Cached default instance; stays null until getDefaultDoubleCipher succeeds.
     */
    private static DoubleCipher doubleCipher;

    /**
     * 
     * @param privateKey 私钥
     * @param publicKey  公钥
     */
    public DoubleCipher(PrivateKey privateKey,PublicKey publicKey){
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }

    /**
     * 空构建体        <br/>
     * 生成1024位的key对       <br/>
     */
    public DoubleCipher(){
        try {
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(ALG, provider);
            keyPairGenerator.initialize(1024,new SecureRandom());
            KeyPair keyPair = keyPairGenerator.generateKeyPair();
            this.privateKey = keyPair.getPrivate();
            this.publicKey = keyPair.getPublic();
        } catch (Exception e) {
            // Failure is only reported on stderr, leaving both keys null.
            System.err.println("can not initialize the double cipher->"+e.getMessage());
        }
    }

    /**
     * 获取默认实例     <br/>
     * 第一次调用时从资源中读取公钥，私钥为空
     * @return 默认实例，初始化失败时为null
     */
    public static DoubleCipher getDefaultDoubleCipher(){
        // A failed load leaves the cache null, so the next call reads the resource again and
        // callers must handle a null result.
        if (null == doubleCipher) {
            ObjectInputStream ois = null;
            try {
                ois = new ObjectInputStream(SingleCipher.class.getResourceAsStream("/com/zenvoto/gtip/component/security/dcpu.xml"));
                // The resource holds a serialized byte[] of a DER public key; getPrivateKey on
                // this instance returns null.
                doubleCipher = new DoubleCipher(null, (byte[]) ois.readObject());
            } catch (Exception e) {
                System.err.println("init error->"+e.getMessage());
            } finally {
                if (null != ois)
                    try {
                        ois.close();
                    } catch (Exception e1) {
                    }
            }
        }
        return doubleCipher;
    }

    /**
     * 由字节数组生成私钥和公钥          <br/>
     * 如果privateKey或publicKey是空，保持它为空
     * @param privateKey    私钥数组 :DER
     * @param publicKey     公钥数组 : DER
     */
    public DoubleCipher(byte []privateKey,byte []publicKey){
        if(null == privateKey){
            this.privateKey = null;
        }else{
            // Decoding failures are only printed to stderr, so the key then stays null exactly as
            // for null input.
            try {
                PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(privateKey);
                KeyFactory keyf = KeyFactory.getInstance(ALG,provider);
                this.privateKey = keyf.generatePrivate(priPKCS8);
            } catch (Exception e) {
                System.err.println("can nont initialize the privateKey->"+e.getMessage());
            }
        }

        if(null == publicKey){
            this.publicKey = null;
        }else{
            try {
                X509EncodedKeySpec bobPubKeySpec = new X509EncodedKeySpec(publicKey);
                KeyFactory keyFactory = KeyFactory.getInstance(ALG, provider);
                this.publicKey = keyFactory.generatePublic(bobPubKeySpec);
            } catch (Exception e) {
                System.err.println("can not initialize the publicKey->"+e.getMessage());
            }
        }
    }

    public PrivateKey getPrivateKey(){
        return this.privateKey;
    }

    public PublicKey getPublicKey(){
        return this.publicKey;
    }

    /**
     * 加密数据包          <br/>
     * 使用密钥key分块加密            <br/>
     * 加密后的byte[]应该使用decrypt(byte[],key)解密
     * @param sourceBytes
     * @param key
     * @return
     * @throws Exception
     */
    public static byte[] encrypt(byte[] sourceBytes,Key key) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding",provider);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // blockSize bounds the plain bytes per doFinal call, while outputSize is the slot reserved
        // in raw for each encrypted chunk.
        int blockSize = cipher.getBlockSize();
        int outputSize = cipher.getOutputSize(sourceBytes.length);
        int leavedSize = sourceBytes.length % blockSize;
        // Ceiling division: with blockSize 100 and 250 input bytes, leavedSize is 50 and
        // blocksSize is 3, so raw gets 3 * outputSize bytes.
        int blocksSize = leavedSize != 0 ? sourceBytes.length / blockSize + 1 : sourceBytes.length / blockSize;
        byte[] raw = new byte[outputSize * blocksSize];
        int i = 0;
        // Each pass encrypts one chunk on its own and writes it at offset i * outputSize; in the
        // example the chunks are 100, 100 and 50 bytes.
        while (sourceBytes.length - i * blockSize > 0) {
            // Only the last chunk may be shorter than blockSize, and an input of exactly 200 bytes
            // ends with a full chunk taken by the else branch. Empty input skips the loop and
            // returns an empty array.
            if (sourceBytes.length - i * blockSize > blockSize)
                cipher.doFinal(sourceBytes, i * blockSize, blockSize, raw, i * outputSize);
            else
                cipher.doFinal(sourceBytes, i * blockSize, sourceBytes.length - i
                    * blockSize, raw, i * outputSize);
            i++;
        }
        return raw;
    }

    /**
     * 解密数据包           <br/>
     * 使用密钥key分块解密                <br/>
     * 参数应是encrypt(byte[],key)加密的结果
     * @param sourceBytes
     * @param key
     * @return
     * @throws Exception
     */
    public static byte[] decrypt(byte[] sourceBytes,Key key) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding",provider);
        cipher.init(Cipher.DECRYPT_MODE, key);
        int blockSize = cipher.getBlockSize();
        ByteArrayOutputStream bout = new ByteArrayOutputStream(64);
        int j =0;
        // Each pass decrypts exactly blockSize bytes, so sourceBytes must be a whole multiple of
        // blockSize; a shorter tail makes the doFinal range exceed the array.
        while (sourceBytes.length - j * blockSize > 0) {
            // Plain chunks are appended in order, so the output length comes from the decrypted
            // data, not from the input size.
            bout.write(cipher.doFinal(sourceBytes, j * blockSize, blockSize));
            j++;
        }
        return bout.toByteArray();
    }
}
