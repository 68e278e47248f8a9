// Stand-in for libserverInfo (ServerInfo.getInfo): the TMC server credentials come from the system
// property "serverInfo.<region>.<key>" (e.g. serverInfo.beta.username), by default "standin-<key>".
#include <jni.h>
#include <stdio.h>

JNIEXPORT jstring JNICALL Java_com_pelsavio_mobile_IDProtection_NativeModule_PrivacyFilter_utils_ServerInfo_getInfo(
        JNIEnv *env, jclass type, jstring region, jstring key) {
    const char *r = (*env)->GetStringUTFChars(env, region, NULL);
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    char name[256], fallback[256];
    snprintf(name, sizeof name, "serverInfo.%s.%s", r, k);
    snprintf(fallback, sizeof fallback, "standin-%s", k);
    (*env)->ReleaseStringUTFChars(env, region, r);
    (*env)->ReleaseStringUTFChars(env, key, k);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty,
            (*env)->NewStringUTF(env, name), (*env)->NewStringUTF(env, fallback));
}
