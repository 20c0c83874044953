/*
 * Shared helpers for the ad adapter: AES-CBC encryption and decryption with hex encoding, logging
 * that can be switched on per ad slot, and the step that makes sure the SDK is initialized before
 * an ad loads. The encryption helpers produce and accept a random IV followed by the ciphertext,
 * and the init code uses that layout for its request body. The logging helpers read the static
 * logConfig and debugLogFlags to decide whether Timber also writes to file. initAndLoadAd reuses
 * the current initialization when possible. Otherwise it hands a freshly built config to
 * SdkInitEnsurer, and runOnMainThread ensures that step runs on the Android main thread.
 */
package com.yd.saas.sa.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.yd.saas.core.StarsCoreSdk;
import com.yd.saas.core.bean.ConfigBean;
import com.yd.saas.core.bean.StarsAdError;
import com.yd.saas.core.bean.StarsAdsConfig;
import com.yd.saas.core.logging.Timber;
import com.yd.saas.open.api.StarsAdManage;
import com.yd.saas.open.api.StarsAdsSDK;
import com.yd.saas.sa.ensure.AdLoader;
import com.yd.saas.sa.base.BaseEnsureListener;
import com.yd.saas.sa.bean.AdItem;
import com.yd.saas.sa.ad.SdkInitEnsurer;
import com.yd.saas.sa.ad.LoadCallback;
import com.yd.saas.sa.loader.LoadConfig;
import com.yd.saas.sa.loader.MainThreadEnsurer;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SdkUtils {

    /**
     * When logConfig is null, file logging is off. debugLogFlags maps a slot id to a per-slot
     * override of that global setting.
     */
    public static ConfigBean.LogConfig logConfig;
    public static LinkedHashMap<String, Boolean> debugLogFlags;

    /**
     * Any Throwable from the manager lookup is logged and turned into a null return, so callers
     * must handle null.
     */
    public static StarsAdManage getAdManager() {
        try {
            return StarsAdsSDK.getAdManager();
        }catch (Throwable e){
            Timber.e(e);
        }
        return null;
    }

    /**
     * 0 maps to "100"; 1 and every other value map to "200".
     */
    public static String intToCode(int value) {
        switch (value){
            case 0:
                return "100";
            case 1:
            default:
                return "200";
        }
    }

    // Output layout: random IV followed by the ciphertext
    public static byte[] aesEncrypt(byte[] input, byte[] K) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // K must be 16, 24 or 32 bytes for AES. Each call draws a new random IV, so the same input
        // encrypts differently every time. For example, a 20-byte input pads to 32 bytes, so the
        // result is 16 IV bytes plus 32 cipher bytes, 48 bytes in all.
        SecretKeySpec kspec = new SecretKeySpec(K, "AES");
        Cipher c = Cipher.getInstance( "AES/CBC/PKCS5Padding");
        int blockSize = c.getBlockSize();
        byte[] iv = new byte[blockSize];
        SecureRandom random = new SecureRandom();
        random.nextBytes(iv);
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        c.init(Cipher.ENCRYPT_MODE, kspec, ivSpec);
        byte[] aes = c.doFinal(input);
        byte[] all = new byte[aes.length + blockSize];
        System.arraycopy(iv, 0, all, 0, blockSize);
        System.arraycopy(aes, 0, all, blockSize, aes.length);
        return all;
    }

    // Input is hex of IV followed by the ciphertext; key is hex as well
    public static String aesDecrypt(String input, String K) {
        // This stays an empty array if any step throws, for example on a bad key, bad padding or
        // input shorter than one block. The method then returns an empty string instead of
        // throwing.
        byte[] decipherText = new byte[0];
        try {
            byte[] inputBytes = hexToBytes(input);
            byte[] kBytes = hexToBytes(K);
            SecretKeySpec kspec = new SecretKeySpec(kBytes, "AES");
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] iv = Arrays.copyOfRange(inputBytes, 0, c.getBlockSize());
            byte[] aes = Arrays.copyOfRange(inputBytes, c.getBlockSize(), inputBytes.length);
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            c.init(Cipher.DECRYPT_MODE, kspec, ivSpec);
            decipherText = c.doFinal(aes);
        } catch (Exception e) {
            Timber.e(e);
        }
        // The bytes are decoded with the platform default charset, matching the getBytes call in
        // aesEncryptHex.
        return new String(decipherText);
    }

    /**
     * Each pair of hex digits becomes one byte. For example, "0aff" gives 10 and then (15<<4)+15 =
     * 255, which is stored as the byte -1. An odd-length string throws on its last pair.
     */
    public static byte[] hexToBytes(String input) {
        int length = input.length();
        byte[] data = new byte[length / 2];
        for (int i = 0; i < length; i += 2) {
            data[i / 2] = (byte) ((Character.digit(input.charAt(i), 16) << 4)
                    + Character.digit(input.charAt(i+1), 16));
        }
        return data;
    }

    /**
     * Any failure, including an odd-length or wrong-size hex key, is logged and leaves cipherText
     * empty, so the method returns "". On success the output has two lowercase hex characters per
     * byte; a 48-byte result becomes 96 characters.
     */
    public static String aesEncryptHex(String input, String K) {
        byte[] cipherText = new byte[0];
        try {
            cipherText = SdkUtils.aesEncrypt(input.getBytes(), hexToBytes(K));
        } catch (Exception e) {
            Timber.e(e);
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : cipherText){
            builder.append(String.format("%02x",b));
        }
        return builder.toString();
    }

    /**
     * With a null error, only the tag is logged. Otherwise the code and message are added, and any
     * exception attached to the error goes to Timber as well.
     */
    public static void logError(StarsAdError errorData, String tag){
        if (errorData != null){
            if (errorData.getException() != null){
                Timber.isWriteFile(logConfig != null && logConfig.isDebugLog()).w(errorData.getException(),
                        tag + ", code:" + errorData.getCode() + ",message:" + errorData.getMsg());
            }else {
                Timber.isWriteFile(logConfig != null && logConfig.isDebugLog()).w(tag + ", code:" + errorData.getCode() + ",message:" + errorData.getMsg());
            }
        }else {
            Timber.isWriteFile(logConfig != null && logConfig.isDebugLog()).w(tag);
        }
    }

    public static void logDebug(String message, Object... args){
        Timber.isWriteFile(logConfig != null && logConfig.isDebugLog()).w(message, args);
    }

    /**
     * A per-slot entry in debugLogFlags wins, even when it is false. Only a missing entry or a
     * null map falls back to the global logConfig flag. For example, an entry of false for slot
     * "7" disables file logging for that slot even when logConfig enables it.
     */
    public static boolean isDebugLogEnabled(String slotId){
        Boolean debugLog = null;
        if (SdkUtils.debugLogFlags != null){
            debugLog = SdkUtils.debugLogFlags.get(slotId);
        }
        if (debugLog == null){
            return logConfig != null && logConfig.isDebugLog();
        }
        return debugLog;
    }

    /**
     * Uses the same per-slot decision as isDebugLogEnabled, but unlike logError it reads errorData
     * without a null check, so errorData must not be null.
     */
    public static void logTaggedError(String slotId, StarsAdError errorData, String message){
        Boolean debugLog = null;
        if (SdkUtils.debugLogFlags != null){
            debugLog = SdkUtils.debugLogFlags.get(slotId);
        }
        if (debugLog == null){
            debugLog = logConfig != null && logConfig.isDebugLog();
        }
        if (errorData.getException() != null){
            Timber.isWriteFile(debugLog).w(errorData.getException(),
                    message + ", code:" + errorData.getCode() + ",message:" + errorData.getMsg());
        }else {
            Timber.isWriteFile(debugLog).w(message + ", code:" + errorData.getCode() + ",message:" + errorData.getMsg());
        }
    }

    public static void logThrowable(Throwable e){
        Timber.e(e);
    }

    public static void logWithFormat(String slotId, String message, Object... args){
        Boolean debugLog = null;
        if (SdkUtils.debugLogFlags != null){
            debugLog = SdkUtils.debugLogFlags.get(slotId);
        }
        if (debugLog == null){
            debugLog = logConfig != null && logConfig.isDebugLog();
        }
        Timber.isWriteFile(debugLog).w(message, args);
    }

    /**
     * Returns -1 when the slot id is not a number or the item is null. A slot id of "-1" gives the
     * same result.
     */
    public static long parseLongValue(AdItem reportItem){
        try {
            return Long.parseLong(reportItem.slotId);
        }catch (Throwable e){
            Timber.e(e);
            return -1;
        }
    }

    /**
     * The adItem title serves as the app id and its desc as the secret. Either one missing ends
     * the call with 9901 before any setup.
     */
    public static void initAndLoadAd(final AdLoader loader, final LoadCallback callback){
        try {
            boolean isEnabled = LoadConfig.Holder.INSTANCE.enabled,isSameToken;
            final String token = loader.adItem != null ? loader.adItem.title:"";
            if (TextUtils.isEmpty(token)){
                callback.onError("9901", "initAD failed AppID null");
                SdkUtils.logDebug("initAD failed AppID null");
                return;
            }
            final String secret = loader.adItem != null ? loader.adItem.desc:"";
            if (TextUtils.isEmpty(secret)){
                callback.onError("9901", "initAD failed AppKey null");
                SdkUtils.logDebug("initAD failed AppKey null");
                return;
            }
            // Setup is skipped, and onReady fires right away, only when LoadConfig is enabled and
            // already holds this same token.
            isSameToken = TextUtils.equals(LoadConfig.Holder.INSTANCE.token,token);
            if (!isEnabled || !isSameToken){
                // A title that is not an int throws here, and the outer catch reports 9916.
                int appId = Integer.parseInt(token);
                StarsAdsConfig config = new StarsAdsConfig.Builder()
                        .appId(appId)
                        .appSecret(secret)
                        .privacyConfig(StarsCoreSdk.getInstance().getPrivacyConfig())
                        .logEnabled(false)
                        .build();

                // The rebuilt config reuses the core SDK's privacy config and turns logging off.
                SdkUtils.runOnMainThread(new SdkInitEnsurer(loader,config,callback,token));
            }else {
                callback.onReady();
            }
        }catch (Throwable e){
            Timber.e(e,"load ad fail");
            callback.onError("9916", "load ad fail");
        }
    }

    /**
     * On the main thread, ensure runs at once, before this method returns. From any other thread
     * it is wrapped in MainThreadEnsurer and posted to run later. Exceptions thrown from a
     * synchronous ensure are only logged.
     */
    public static void runOnMainThread(BaseEnsureListener ensureListener){
        try {
            if (Looper.myLooper() == Looper.getMainLooper()){
                ensureListener.ensure();
            }else {
                new Handler(Looper.getMainLooper()).post(new MainThreadEnsurer(ensureListener));
            }
        }catch (Throwable e){
            Timber.e(e);
        }
    }

}
