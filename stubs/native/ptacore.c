/*
 * Stand-in for libPtaCore, the app's native library (not available): JNI bodies for the natives that
 * com.ixdario.ptacore.PtaCore declares, returning fixed stand-in secrets. The app (AuthConfig, AppUtils,
 * EpgUtils, gcm) and the TV stand-in (stubs/standin/tv/TvStandIn) both read them through PtaCore, so
 * the digest password, the pairing signature key and the *_encrypted fields' AES key/IV agree.
 * Build: stubs/native/build.sh OUTDIR  ->  OUTDIR/libPtaCore.so
 */
#include <jni.h>

/* Digest password of user "1" (AuthConfig.authPassword). */
JNIEXPORT jstring JNICALL Java_com_ixdario_ptacore_PtaCore_getAuthPassword(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "standin-tv-pass-1");
}

/* HMAC-SHA1 key of AppUtils.sign (pairing grant, signed URLs). */
JNIEXPORT jbyteArray JNICALL Java_com_ixdario_ptacore_PtaCore_getAuthKey(JNIEnv *env, jclass cls) {
    static const char key[] = "standin-pairing-signature-key-0123456789";
    jsize len = (jsize) (sizeof(key) - 1);
    jbyteArray out = (*env)->NewByteArray(env, len);
    if (out != NULL) {
        (*env)->SetByteArrayRegion(env, out, 0, len, (const jbyte *) key);
    }
    return out;
}

JNIEXPORT jstring JNICALL Java_com_ixdario_ptacore_PtaCore_getGCMSenderID(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "000000000000");
}

/* AES/CBC key and IV (16 bytes each) of the TV's *_encrypted fields and EpgUtils. */
JNIEXPORT jstring JNICALL Java_com_ixdario_ptacore_PtaCore_getEncryptionKeyString(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "StandInAesKey016");
}

JNIEXPORT jstring JNICALL Java_com_ixdario_ptacore_PtaCore_getEncryptionIvString(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "StandInAesIv0016");
}
