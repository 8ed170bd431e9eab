/*
 * Signs data for JavaScript callers: sign takes an HMAC-SHA1 of the data with the secret, then an
 * MD5 of those 20 raw bytes, and returns the digest as 32 lowercase hex characters wrapped as a JS
 * value. Both helpers throw instead of catching, so a missing algorithm or a rejected key reaches
 * the bridge as an exception.
 */
package com.zalravex;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;

/**
 * 安全类
 */
public class Safe extends StandardFeature {


    /**
     * 获取签名数据
     */
    public String sign(IWebview pWebview, JSONArray array) throws InvalidKeyException, NoSuchAlgorithmException {
        // Index 0 is the data and index 1 the secret; both become bytes with the platform default
        // charset.
        String data = array.optString(0);
        String secret = array.optString(1);
        byte[] hash = hmacSha1(data,secret);
        String md5EncodeString = md5(hash);
        return JSUtil.wrapJsVar(md5EncodeString, true);
    }


    private  byte[] hmacSha1(String data,String secret) throws NoSuchAlgorithmException, InvalidKeyException {
        Mac mac = Mac.getInstance("HmacSHA1");
        SecretKeySpec signingKey = new SecretKeySpec(secret.getBytes(), "HmacSHA1");
        mac.init(signingKey);
        return mac.doFinal(data.getBytes());
    }

    /**
     * md5加密
     */
    private  String md5(byte[] message) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] encryptMsg = md.digest(message);
        String swap = "";
        StringBuffer strBuf = new StringBuffer();
        // Each of the 16 digest bytes becomes exactly two hex digits: 0x0a gives "a", padded to
        // "0a"; 0x3f gives "3f"; -1 gives "ffffffff", trimmed to "ff".
        for (int i = 0; i <= encryptMsg.length - 1; i++) {
            switch (Integer.toHexString(encryptMsg[i]).length()) {
                case 1:
                    swap = "0" + Integer.toHexString(encryptMsg[i]);
                    break;
                case 2:
                    swap = Integer.toHexString(encryptMsg[i]);
                    break;
                case 8:
                    // negative bytes are sign-extended; keep the lowest byte only
                    swap = Integer.toHexString(encryptMsg[i]).substring(6, 8);
                    break;
                default:
                    break;

            }
            strBuf.append(swap);
        }
        return strBuf.toString();
    }
}
