/*
 * Stand-in for the native game (libgame.so): JniUtils.callJni prints each answer that the Java side
 * sends to the game, through System.out, as "callJni <code> <params>".
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT void JNICALL Java_game_JniUtils_callJni(JNIEnv *env, jclass clazz, jint code, jobject params)
{
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, stringClass, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
    jstring text = (jstring) (*env)->CallStaticObjectMethod(env, stringClass, valueOf, params);
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    size_t size = strlen(chars) + 32;
    char *line = malloc(size);
    snprintf(line, size, "callJni %d %s", (int) code, chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);

    jclass systemClass = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, systemClass, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, systemClass, outField);
    jclass printStreamClass = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, printStreamClass, "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
    free(line);
}
