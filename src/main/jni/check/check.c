/* Native part of com.lk.sdk.Utils: the system facts that the device check signs. */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>
#include <sys/utsname.h>

/* byte[] Utils.checkSystemInfo(Context): "sysname|release|machine|cpus|pagesize|uid" as bytes. */
JNIEXPORT jbyteArray JNICALL Java_com_lk_sdk_Utils_checkSystemInfo(JNIEnv *env, jclass clazz, jobject context)
{
    struct utsname name;
    char info[512];
    if (uname(&name) != 0) {
        memset(&name, 0, sizeof(name));
    }
    int len = snprintf(info, sizeof(info), "%s|%s|%s|%ld|%ld|%d", name.sysname, name.release, name.machine,
                       sysconf(_SC_NPROCESSORS_ONLN), sysconf(_SC_PAGESIZE), (int) getuid());
    if (len < 0) {
        len = 0;
    } else if (len >= (int) sizeof(info)) {
        len = sizeof(info) - 1;
    }
    jbyteArray result = (*env)->NewByteArray(env, len);
    if (result != NULL) {
        (*env)->SetByteArrayRegion(env, result, 0, len, (const jbyte *) info);
    }
    return result;
}
