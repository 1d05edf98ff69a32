/*
 * Native stand-ins, built by the pom into target/native/libstandin.so and loaded by the engine
 * stand-ins (UnityPlayerActivity, PluginWrapper):
 * - the Cocos2d-x game's C++ side that receives SYVERIOWrapper's results: it prints each result
 *   and keeps it, so PluginWrapper.received() can read what the game got;
 * - Crasheye's NDK crash handler: nativeInstallHandler records the dump folder by writing the
 *   marker file ".ndk_handler" (holding the folder's path) into it, nativeRelease removes it.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static char *received = NULL;
static size_t received_len = 0;
static char dump_dir[4096];

JNIEXPORT void JNICALL Java_org_cocos2dx_plugin_SYVERIOWrapper_nativeOnResult(
        JNIEnv *env, jclass cls, jstring plugin, jstring callbackType, jint retCode, jstring data) {
    const char *p = plugin ? (*env)->GetStringUTFChars(env, plugin, NULL) : NULL;
    const char *t = callbackType ? (*env)->GetStringUTFChars(env, callbackType, NULL) : NULL;
    const char *d = data ? (*env)->GetStringUTFChars(env, data, NULL) : NULL;
    size_t n = (p ? strlen(p) : 4) + (t ? strlen(t) : 4) + (d ? strlen(d) : 4) + 32;
    char *line = malloc(n);
    snprintf(line, n, "%s %s %d %s\n", p ? p : "null", t ? t : "null", (int) retCode, d ? d : "null");
    fprintf(stderr, "[native game] %s", line);
    fflush(stderr);
    size_t len = strlen(line);
    received = realloc(received, received_len + len + 1);
    memcpy(received + received_len, line, len + 1);
    received_len += len;
    free(line);
    if (p) (*env)->ReleaseStringUTFChars(env, plugin, p);
    if (t) (*env)->ReleaseStringUTFChars(env, callbackType, t);
    if (d) (*env)->ReleaseStringUTFChars(env, data, d);
}

JNIEXPORT jstring JNICALL Java_org_cocos2dx_plugin_PluginWrapper_received(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, received ? received : "");
}

JNIEXPORT void JNICALL Java_com_zaldenex_NativeExceptionHandler_nativeInstallHandler(
        JNIEnv *env, jobject self, jstring dumpPath) {
    const char *dir = (*env)->GetStringUTFChars(env, dumpPath, NULL);
    snprintf(dump_dir, sizeof dump_dir, "%s", dir);
    (*env)->ReleaseStringUTFChars(env, dumpPath, dir);
    char marker[4200];
    snprintf(marker, sizeof marker, "%s/.ndk_handler", dump_dir);
    FILE *f = fopen(marker, "w");
    if (f) {
        fputs(dump_dir, f);
        fclose(f);
    }
    fprintf(stderr, "[native crasheye] handler installed, dumps go to %s\n", dump_dir);
    fflush(stderr);
}

JNIEXPORT void JNICALL Java_com_zaldenex_NativeExceptionHandler_nativeRelease(JNIEnv *env, jobject self) {
    char marker[4200];
    snprintf(marker, sizeof marker, "%s/.ndk_handler", dump_dir);
    remove(marker);
    fprintf(stderr, "[native crasheye] handler released\n");
    fflush(stderr);
}
