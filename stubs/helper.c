/*
 * Stand-in for the app's native library "helper", which hides the app's own strings and
 * resources and is not rebuilt here. Both decode functions and setConnectionType leave their
 * arguments as they are; getS2, the certificate fingerprint that pinned downloads compare, is the
 * value of the system property "helper.s2", which the stand-in server sets to its own
 * certificate's SHA-256.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_selmera_HomeActivity_decode(JNIEnv *env, jobject self, jbyteArray b) {
}

JNIEXPORT void JNICALL Java_com_selmera_HomeActivity_setConnectionType(JNIEnv *env, jobject self, jobject con) {
}

JNIEXPORT void JNICALL Java_com_selmera_livedata_LiveViewActivity_decode(JNIEnv *env, jobject self, jbyteArray data,
        jint idx) {
}

JNIEXPORT jstring JNICALL Java_com_selmera_F1DB_getS2(JNIEnv *env, jobject self) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, (*env)->NewStringUTF(env, "helper.s2"));
}
