// Stand-in for libtmvpn, the packet engine behind ContentShieldService's jni_* externals. It reads no
// packets: it keeps the tunnel descriptor and settings it is given, so the service can start, stop
// and answer. The engine's up-calls (checkDNSQuery, checkConnection, ...) are made by a driver instead.
#include <jni.h>

static int tun_fd = -1;
static int log_level;
static jboolean check_tcp_only;

JNIEXPORT void JNICALL Java_com_pelsavio_trendvpn_core_ContentShieldService_jni_1start(JNIEnv *env, jobject self,
        jint tun, jint loglevel, jboolean checkTcpOnly, jboolean lockdown, jstring proxyIp, jint proxyPort,
        jint httpPortLength, jintArray httpPorts, jint httpsPortLength, jintArray httpsPorts) {
    tun_fd = tun;
    log_level = loglevel;
    check_tcp_only = checkTcpOnly;
}

JNIEXPORT void JNICALL Java_com_pelsavio_trendvpn_core_ContentShieldService_jni_1stop(JNIEnv *env, jobject self) {
    tun_fd = -1;
}

JNIEXPORT void JNICALL Java_com_pelsavio_trendvpn_core_ContentShieldService_jni_1done(JNIEnv *env, jobject self) {
    tun_fd = -1;
}

JNIEXPORT void JNICALL Java_com_pelsavio_trendvpn_core_ContentShieldService_jni_1updateParam(JNIEnv *env, jobject self,
        jint loglevel, jboolean checkTcpOnly) {
    log_level = loglevel;
    check_tcp_only = checkTcpOnly;
}

// The engine knows no connections, so no local port has an owner.
JNIEXPORT jint JNICALL Java_com_pelsavio_trendvpn_core_ContentShieldService_jni_1get_1uid_1by_1local_1port(JNIEnv *env,
        jobject self, jint localPort) {
    return -1;
}
