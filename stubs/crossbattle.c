/*
 * Stand-in for the game's native engine library, libcrossbattle.so, which is not rebuilt here.
 * It holds the JNI function of every native method of the Java code; each only prints its name
 * and arguments, so that a run shows what the engine would have been told.
 */
#include <jni.h>
#include <stdio.h>

static void say(const char *name)
{
	printf("native %s\n", name);
	fflush(stdout);
}

static void sayStrings(JNIEnv *env, const char *name, jstring a, jstring b)
{
	const char *sa = (*env)->GetStringUTFChars(env, a, NULL);
	const char *sb = (*env)->GetStringUTFChars(env, b, NULL);
	printf("native %s(%s, %s)\n", name, sa, sb);
	fflush(stdout);
	(*env)->ReleaseStringUTFChars(env, a, sa);
	(*env)->ReleaseStringUTFChars(env, b, sb);
}

#define NO_ARGS(cls, method) \
	JNIEXPORT void JNICALL Java_##cls##_##method(JNIEnv *env, jclass clazz) { say(#cls "." #method); }

NO_ARGS(jp_co_dravalor_IAP_Module, nativeOnTransactionStart)
NO_ARGS(jp_co_dravalor_IAP_Module, nativeOnTransactionEnd)
NO_ARGS(jp_co_dravalor_IAP_Module, nativeOnInitialized)
NO_ARGS(jp_co_dravalor_IAP_Module, nativeOnRequestFail)
NO_ARGS(jp_co_dravalor_IAP_Module, nativeOnRequestFinish)
NO_ARGS(jp_co_dravalor_IAP_Module, nativeOnPurchaseFail)
NO_ARGS(jp_co_dravalor_IAP_Module, nativeOnRestoreFail)
NO_ARGS(jp_co_dravalor_social_facebook_Module, nativeOnSuccess)
NO_ARGS(jp_co_dravalor_social_facebook_Module, nativeOnFailure)
NO_ARGS(jp_co_dravalor_social_line_Module, nativeOnSuccess)
NO_ARGS(jp_co_dravalor_social_line_Module, nativeOnFailure)
NO_ARGS(jp_co_dravalor_social_share_Module, nativeOnSuccess)
NO_ARGS(jp_co_dravalor_social_share_Module, nativeOnFailure)
NO_ARGS(jp_co_dravalor_social_twitter_Module, nativeOnSuccess)
NO_ARGS(jp_co_dravalor_social_twitter_Module, nativeOnFailure)

JNIEXPORT void JNICALL Java_jp_co_dravalor_IAP_Module_nativeOnProduct(JNIEnv *env, jclass clazz,
		jstring sku, jstring title, jstring description, jstring price, jfloat priceAmountMicros)
{
	const char *sd = (*env)->GetStringUTFChars(env, description, NULL);
	const char *sp = (*env)->GetStringUTFChars(env, price, NULL);
	sayStrings(env, "jp_co_dravalor_IAP_Module.nativeOnProduct", sku, title);
	printf("  description %s, price %s, micros %f\n", sd, sp, priceAmountMicros);
	fflush(stdout);
	(*env)->ReleaseStringUTFChars(env, description, sd);
	(*env)->ReleaseStringUTFChars(env, price, sp);
}

JNIEXPORT void JNICALL Java_jp_co_dravalor_IAP_Module_nativeOnPurchaseSucceed(JNIEnv *env, jclass clazz,
		jstring orderId, jstring productId)
{
	sayStrings(env, "jp_co_dravalor_IAP_Module.nativeOnPurchaseSucceed", orderId, productId);
}

JNIEXPORT void JNICALL Java_jp_co_dravalor_IAP_Module_nativeOnRestoreSucceed(JNIEnv *env, jclass clazz,
		jstring orderId, jstring productId)
{
	sayStrings(env, "jp_co_dravalor_IAP_Module.nativeOnRestoreSucceed", orderId, productId);
}
