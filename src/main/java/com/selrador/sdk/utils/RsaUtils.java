/*
 * Loads an RSA public key from a PEM-style text stream, then encrypts or decrypts byte arrays with
 * it one block at a time. loadPublicKey(InputStream) reads the text through readKey, which drops
 * marker and blank lines. The private overload then base64-decodes the rest into an X.509 key
 * spec. encryptByPublicKey and decryptByPublicKey both run RSA/ECB/PKCS1Padding per block and
 * concatenate the results, using block sizes held by the single shared instance. The cipher
 * methods catch any exception, log it and return null; key loading logs the failures it catches
 * and returns null for them.
 */
package com.selrador.sdk.utils;

import com.zt.tool.logger.LoggerUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtils {
    /**
     * 117 is 128 minus the 11 bytes that PKCS#1 v1.5 padding needs, so both limits fit a 1024-bit
     * (128-byte) key only.
     */
    private RsaUtils(){
        ENCRYPT_LENGTH=117;
        DECRYPT_LENGTH=128;
    }
    private static RsaUtils instance;
    /**
     * Lazily creates the one shared instance; synchronized so that concurrent first calls cannot
     * create two.
     */
    public static synchronized RsaUtils  getInstance(){
        if (instance==null){
            instance=new RsaUtils();
        }
        return instance;
    }
    /**
     * _加密KEY算法
     */
    private final String ALGORITHM="RSA";
    /**
     * _加密步骤
     */
    private final String ECB_PKCS1_PADDING="RSA/ECB/PKCS1Padding";
    /**
     * _加密长度
     */
    private  int ENCRYPT_LENGTH ;
    private int DECRYPT_LENGTH ;

    /**
     * _通过数据流读取公钥，注意：关流动作请交由外部，按顺序切"读取->解密->关闭"
     * @param inputStream  公钥.key数据流，以"-"开头的分段标识行会被跳过
     */
    public PublicKey  loadPublicKey(InputStream inputStream){
        PublicKey publicKey = null;
        try {
            publicKey = loadPublicKey(readKey(inputStream));
        } catch (IOException e) {
            error(e,"\u516c\u94a5\u6570\u636e\u6d41\u8bfb\u53d6\u9519\u8bef");
        } catch (NullPointerException e) {
            error(e,"\u516c\u94a5\u8f93\u5165\u6d41\u4e3a\u7a7a");
        }
        return publicKey;
    }
    /**
     * _字符串文本转RSA公钥
     */
    private PublicKey loadPublicKey(String publicKeyStr){
        PublicKey publicKey = null;
        try {
            byte[] buffer = android.util.Base64.decode(publicKeyStr,android.util.Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
            publicKey = keyFactory.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException e) {
            error(e,"\u65e0\u6b64\u7b97\u6cd5");
        } catch (InvalidKeySpecException e) {
            error(e,"\u516c\u94a5\u975e\u6cd5");
        } catch (NullPointerException e) {
            error(e,"\u516c\u94a5\u6570\u636e\u4e3a\u7a7a");
        }
        return publicKey;
    }
    /**
     * _读取公钥文本，去掉分段信息
     */
    private String readKey(InputStream inputStream) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();
        String readLine;
        while ((readLine= br.readLine())!=null) {
            //_截去秘钥生成的头，跳过空行
            if (readLine.isEmpty() || readLine.charAt(0) == '-') {
                continue;
            } else {
                sb.append(readLine);
                sb.append('\r');
            }
        }
        return sb.toString();
    }

    /**
     * _公钥加密
     * @param publicKey 公钥
     */
    public  byte[] encryptByPublicKey(byte[] data,PublicKey publicKey){
        ByteArrayOutputStream outputStream=null;
        byte[] result = null;
        try {
            Cipher cipher = Cipher.getInstance(ECB_PKCS1_PADDING);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            int inputLen=data.length;
            outputStream=new ByteArrayOutputStream();
            int offset=0;
            byte[] cache;
            int i=0;
            //_循环分段加密，当输入源数据大于RSA最大加密明文大小，需要进行分段加密
            while (inputLen-offset>0){
                // doFinal returns the cipher to its initialised state, so one init serves every
                // block.
                cache=inputLen-offset>ENCRYPT_LENGTH?
                        cipher.doFinal(data,offset,ENCRYPT_LENGTH):
                        cipher.doFinal(data,offset,inputLen-offset);
                outputStream.write(cache,0,cache.length);
                ++i;
                offset=ENCRYPT_LENGTH*i;
            }
            result= outputStream.toByteArray();
            outputStream.close();
        } catch (Exception e) {
            error(e,"encryptByPublicKey");
        }
        return result;
    }
    /**
     * _用公钥解密（与私钥对应，一一对应）
     */
    public  byte[] decryptByPublicKey (byte[] encryptData,PublicKey publicKey){
        ByteArrayOutputStream outputStream=null;
        byte [] result=null;
        try {
            Cipher cipher = Cipher.getInstance(ECB_PKCS1_PADDING);
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            byte[] data= android.util.Base64.decode(encryptData,android.util.Base64.DEFAULT);
            int inputLen=data.length;
            outputStream=new ByteArrayOutputStream();
            int offset=0;
            byte[] cache;
            int i=0;

            //_循环分段解密，当输入源数据大于RSA最大解密明文大小，需要进行如下的分段解密
            while (inputLen-offset>0){
                //_截取本次所需要解密的所有字节数据，进行解密，并反馈本次合并容器。
                cache=inputLen-offset>DECRYPT_LENGTH?
                        cipher.doFinal(data,offset,DECRYPT_LENGTH):
                        cipher.doFinal(data,offset,inputLen-offset);
                outputStream.write(cache,0,cache.length);
                //_序列+1
                ++i;
                offset=DECRYPT_LENGTH*i;
            }
            result=outputStream.toByteArray();
            //_保存数据，并关闭流
            outputStream.close();
        } catch (Exception e) {
            error(e,"decryptByPublicKey");
        }
        return result;
    }
    public static void log(String method, Object object) {
        LoggerUtils.getInstance().setTag(LocalCacheUtils.class.getSimpleName()).log(method, object);
    }

    public static void warn(String method, String warningMsg) {
        LoggerUtils.getInstance().setTag(LocalCacheUtils.class.getSimpleName()).warn(method, warningMsg);
    }

    public static void error(Throwable throwable, String method) {
        LoggerUtils.getInstance().setTag(LocalCacheUtils.class.getSimpleName()).error(throwable,method);
    }
}
