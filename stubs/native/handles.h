/*
 * Shared by the native stand-ins (the .c files in stubs/native): the Java classes keep their native object in an
 * int field (mNativeContext), so pointers are kept in a table and the field holds index + 1.
 */
#ifndef STANDIN_HANDLES_H
#define STANDIN_HANDLES_H

#include <jni.h>
#include <pthread.h>
#include <stdlib.h>

#define MAX_HANDLES 1024

static void *handle_table[MAX_HANDLES];
static pthread_mutex_t handle_lock = PTHREAD_MUTEX_INITIALIZER;

static inline jint handle_put(void *p) {
    jint h = 0;
    int i;
    pthread_mutex_lock(&handle_lock);
    for (i = 0; i < MAX_HANDLES; i++) {
        if (handle_table[i] == NULL) {
            handle_table[i] = p;
            h = i + 1;
            break;
        }
    }
    pthread_mutex_unlock(&handle_lock);
    return h;
}

static inline void *handle_get(jint h) {
    void *p = NULL;
    if (h <= 0 || h > MAX_HANDLES) {
        return NULL;
    }
    pthread_mutex_lock(&handle_lock);
    p = handle_table[h - 1];
    pthread_mutex_unlock(&handle_lock);
    return p;
}

static inline void *handle_take(jint h) {
    void *p = NULL;
    if (h <= 0 || h > MAX_HANDLES) {
        return NULL;
    }
    pthread_mutex_lock(&handle_lock);
    p = handle_table[h - 1];
    handle_table[h - 1] = NULL;
    pthread_mutex_unlock(&handle_lock);
    return p;
}

/* The object of `thiz`, read through the field that init() named. */
static inline void *object_of(JNIEnv *env, jobject thiz, jfieldID field) {
    return handle_get((*env)->GetIntField(env, thiz, field));
}

static inline void object_attach(JNIEnv *env, jobject thiz, jfieldID field, void *p) {
    (*env)->SetIntField(env, thiz, field, handle_put(p));
}

/* Detaches and returns the object; the caller frees it. */
static inline void *object_detach(JNIEnv *env, jobject thiz, jfieldID field) {
    jint h = (*env)->GetIntField(env, thiz, field);
    (*env)->SetIntField(env, thiz, field, 0);
    return handle_take(h);
}

static inline jfieldID context_field(JNIEnv *env, jclass clazz, jstring key) {
    const char *name = (*env)->GetStringUTFChars(env, key, NULL);
    jfieldID field = (*env)->GetFieldID(env, clazz, name, "I");
    (*env)->ReleaseStringUTFChars(env, key, name);
    return field;
}

#endif
