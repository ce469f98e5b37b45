/*
 * Stand-in for "serialserver", the head unit's JNI library for its serial ports and its LCD-sleep
 * line (a device, not rebuilt here). It implements the native methods of
 * com.talvora.android.serialnative on files in the folder named by SERIALSERVER_DIR (default "."):
 *   ttyS<N>.in     a FIFO: what is written into it is what port N reads
 *   ttyS<N>.out    every byte the app writes to port N, appended
 *   ttyS<N>.setup  one line "baud bits parity stopbits" for each setup of port N
 *   lcd_sleep      "1" while the LCD sleeps, "0" while it is awake, read afresh on every read
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <stdio.h>
#include <stdlib.h>
#include <sys/select.h>
#include <sys/stat.h>
#include <unistd.h>

#define MAX_FD 1024

/* port + 1 for each descriptor that jni_serial_open returned, 0 for any other */
static int port_of_fd[MAX_FD];

static void file_path(char *buf, size_t size, const char *name)
{
	const char *dir = getenv("SERIALSERVER_DIR");
	if (dir == NULL)
		dir = ".";
	mkdir(dir, 0755);
	snprintf(buf, size, "%s/%s", dir, name);
}

static void port_path(char *buf, size_t size, int port, const char *ext)
{
	char name[64];
	snprintf(name, sizeof name, "ttyS%d.%s", port, ext);
	file_path(buf, size, name);
}

static int port_of(int fd)
{
	if (fd < 0 || fd >= MAX_FD)
		return -1;
	return port_of_fd[fd] - 1;
}

static void append(const char *path, const void *data, size_t len)
{
	int fd = open(path, O_WRONLY | O_CREAT | O_APPEND, 0644);
	if (fd < 0)
		return;
	if (write(fd, data, len) < 0)
		perror(path);
	close(fd);
}

JNIEXPORT jint JNICALL Java_com_talvora_android_serialnative_jni_1serial_1open(JNIEnv *env,
		jobject self, jint port)
{
	char path[4096];
	port_path(path, sizeof path, port, "in");
	if (mkfifo(path, 0644) < 0 && errno != EEXIST)
		return -1;
	/* read-write, so that the FIFO never reports an end when a writer closes it */
	int fd = open(path, O_RDWR);
	if (fd >= 0 && fd < MAX_FD)
		port_of_fd[fd] = port + 1;
	return fd;
}

JNIEXPORT jint JNICALL Java_com_talvora_android_serialnative_jni_1serial_1setup(JNIEnv *env,
		jobject self, jint fd, jint baudrate, jint nbits, jchar parity, jint stopbits)
{
	int port = port_of(fd);
	if (port < 0)
		return -1;
	char path[4096], line[64];
	port_path(path, sizeof path, port, "setup");
	int len = snprintf(line, sizeof line, "%d %d %c %d\n", baudrate, nbits, (char) parity, stopbits);
	append(path, line, len);
	return 0;
}

/* Waits up to oversec seconds (0: as long as it takes) and returns what came, at most buflen bytes. */
JNIEXPORT jbyteArray JNICALL Java_com_talvora_android_serialnative_jni_1serial_1read(JNIEnv *env,
		jobject self, jint fd, jint buflen, jint oversec)
{
	if (port_of(fd) < 0 || buflen <= 0)
		return NULL;
	fd_set set;
	FD_ZERO(&set);
	FD_SET(fd, &set);
	struct timeval timeout = { oversec, 0 };
	if (select(fd + 1, &set, NULL, NULL, oversec > 0 ? &timeout : NULL) <= 0)
		return NULL;
	jbyte *buf = malloc(buflen);
	ssize_t len = read(fd, buf, buflen);
	jbyteArray result = NULL;
	if (len > 0) {
		result = (*env)->NewByteArray(env, len);
		(*env)->SetByteArrayRegion(env, result, 0, len, buf);
	}
	free(buf);
	return result;
}

JNIEXPORT jint JNICALL Java_com_talvora_android_serialnative_jni_1serial_1write(JNIEnv *env,
		jobject self, jint fd, jbyteArray buf, jint buflen)
{
	int port = port_of(fd);
	if (port < 0)
		return -1;
	jsize size = (*env)->GetArrayLength(env, buf);
	if (buflen > size)
		buflen = size;
	char path[4096];
	port_path(path, sizeof path, port, "out");
	jbyte *bytes = (*env)->GetByteArrayElements(env, buf, NULL);
	append(path, bytes, buflen);
	(*env)->ReleaseByteArrayElements(env, buf, bytes, JNI_ABORT);
	return buflen;
}

JNIEXPORT void JNICALL Java_com_talvora_android_serialnative_jni_1serial_1close(JNIEnv *env,
		jobject self, jint fd)
{
	if (port_of(fd) < 0)
		return;
	port_of_fd[fd] = 0;
	close(fd);
}

JNIEXPORT jint JNICALL Java_com_talvora_android_serialnative_jni_1sleep_1lcd_1open(JNIEnv *env,
		jobject self)
{
	char path[4096];
	file_path(path, sizeof path, "lcd_sleep");
	int fd = open(path, O_RDWR | O_CREAT | O_EXCL, 0644);
	if (fd >= 0) {
		/* a new line starts awake */
		if (write(fd, "0\n", 2) < 0)
			perror(path);
		close(fd);
	}
	return open(path, O_RDONLY);
}

JNIEXPORT jint JNICALL Java_com_talvora_android_serialnative_jni_1sleep_1lcd_1read(JNIEnv *env,
		jobject self, jint fd)
{
	char c = '0';
	if (pread(fd, &c, 1, 0) < 0)
		return -1;
	return c == '1' ? 1 : 0;
}

JNIEXPORT void JNICALL Java_com_talvora_android_serialnative_jni_1sleep_1lcd_1close(JNIEnv *env,
		jobject self, jint fd)
{
	close(fd);
}
