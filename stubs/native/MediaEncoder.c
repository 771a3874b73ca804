/*
 * Stand-in for the MediaEncoder video encoder library (it can't be had): CameraServers' native
 * methods. Each NV21 frame passes through uncompressed: its bytes are copied into dst and their
 * length is returned.
 */
#include <jni.h>
#include <string.h>

/* Bytes of one NV21 frame at the size given to init: width * height * 3 / 2. */
static jint frameLength;

JNIEXPORT void JNICALL Java_cn_m15_connectme_utils_CameraServers_nativeInitMediaEncoder(JNIEnv *env, jobject self, jint width, jint height) {
	frameLength = width * height * 3 / 2;
}

JNIEXPORT void JNICALL Java_cn_m15_connectme_utils_CameraServers_nativeReleaseMediaEncoder(JNIEnv *env, jobject self, jint width, jint height) {
	frameLength = 0;
}

JNIEXPORT jint JNICALL Java_cn_m15_connectme_utils_CameraServers_nativeDoVideoEncode(JNIEnv *env, jobject self, jbyteArray src, jbyteArray dst, jint frameType) {
	jint length = frameLength, max = (*env)->GetArrayLength(env, src);
	if (length > max) length = max;
	max = (*env)->GetArrayLength(env, dst);
	if (length > max) length = max;
	void *in = (*env)->GetPrimitiveArrayCritical(env, src, NULL);
	void *out = (*env)->GetPrimitiveArrayCritical(env, dst, NULL);
	memcpy(out, in, length);
	(*env)->ReleasePrimitiveArrayCritical(env, dst, out, 0);
	(*env)->ReleasePrimitiveArrayCritical(env, src, in, JNI_ABORT);
	return length;
}
