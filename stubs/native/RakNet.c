/*
 * Stand-in for libRakNet.so, the RakNet transport behind raknet.RakNet (System.loadLibrary("RakNet")).
 * Only the proxy mode that talker.net.ProxyStream uses is here: connect/reliableSend/reciveData/
 * closeConnect carry packets over plain UDP to the stand-in media relay
 * (stubs/server/.../MediaRelayServer.java). Datagrams start with one kind byte:
 *   client -> relay: 1 connect (+ clientId, 4 bytes little-endian), 2 data (+ payload), 3 close
 *   relay -> client: 1 connected, 2 data (+ payload), 4 not connected (reciveData gives
 *   PR_PROXY_CONNECT_FAILURE, after which ProxyStream connects again)
 * Loopback UDP does not drop packets while the receive buffer has room, so "reliable" is a large
 * socket buffer here.
 */
#include <errno.h>
#include <netdb.h>
#include <string.h>
#include <sys/socket.h>
#include <netinet/in.h>
#include <unistd.h>
#include "handles.h"

#define KIND_CONNECT 1
#define KIND_DATA 2
#define KIND_CLOSE 3
#define KIND_NOT_CONNECTED 4

#define PR_PROXY_CONNECT_FAILURE (-2)
#define PR_NOT_NEED_UP_DEAL 0

#define MAX_PACKET 2048
#define SOCKET_BUFFER (4 * 1024 * 1024)

typedef struct {
    int fd;
    int connected;
    int client_id;
} raknet_peer;

static jfieldID peer_field;

JNIEXPORT void JNICALL Java_com_welvidex_raknet_RakNet_init(JNIEnv *env, jclass clazz, jstring key) {
    peer_field = context_field(env, clazz, key);
}

JNIEXPORT void JNICALL Java_com_welvidex_raknet_RakNet_create(JNIEnv *env, jobject thiz, jint port) {
    raknet_peer *p = calloc(1, sizeof(raknet_peer));
    struct sockaddr_in local;
    int size = SOCKET_BUFFER;
    p->fd = socket(AF_INET, SOCK_DGRAM, 0);
    setsockopt(p->fd, SOL_SOCKET, SO_RCVBUF, &size, sizeof(size));
    setsockopt(p->fd, SOL_SOCKET, SO_SNDBUF, &size, sizeof(size));
    memset(&local, 0, sizeof(local));
    local.sin_family = AF_INET;
    local.sin_addr.s_addr = htonl(INADDR_ANY);
    local.sin_port = htons((unsigned short) port);
    bind(p->fd, (struct sockaddr *) &local, sizeof(local));
    object_attach(env, thiz, peer_field, p);
}

static int send_kind(raknet_peer *p, int kind, const void *payload, int len) {
    unsigned char packet[MAX_PACKET];
    if (len + 1 > MAX_PACKET) {
        return -1;
    }
    packet[0] = (unsigned char) kind;
    if (len > 0) {
        memcpy(packet + 1, payload, len);
    }
    return (int) send(p->fd, packet, len + 1, 0);
}

/* The third argument is the clientId that the dispatch server gave (ProxyStream passes it there). */
JNIEXPORT void JNICALL Java_com_welvidex_raknet_RakNet_connect(JNIEnv *env, jobject thiz, jstring host, jint port,
                                                              jint client_id) {
    raknet_peer *p = object_of(env, thiz, peer_field);
    struct addrinfo hints, *res = NULL;
    const char *name;
    unsigned char id[4];
    if (!p || host == NULL) {
        return;
    }
    memset(&hints, 0, sizeof(hints));
    hints.ai_family = AF_INET;
    hints.ai_socktype = SOCK_DGRAM;
    name = (*env)->GetStringUTFChars(env, host, NULL);
    if (getaddrinfo(name, NULL, &hints, &res) == 0) {
        ((struct sockaddr_in *) res->ai_addr)->sin_port = htons((unsigned short) port);
        if (connect(p->fd, res->ai_addr, res->ai_addrlen) == 0) {
            p->client_id = client_id;
            id[0] = client_id & 0xFF;
            id[1] = (client_id >> 8) & 0xFF;
            id[2] = (client_id >> 16) & 0xFF;
            id[3] = (client_id >> 24) & 0xFF;
            p->connected = send_kind(p, KIND_CONNECT, id, 4) > 0;
        }
        freeaddrinfo(res);
    }
    (*env)->ReleaseStringUTFChars(env, host, name);
}

JNIEXPORT void JNICALL Java_com_welvidex_raknet_RakNet_closeConnect(JNIEnv *env, jobject thiz) {
    raknet_peer *p = object_of(env, thiz, peer_field);
    struct sockaddr none;
    if (!p || !p->connected) {
        return;
    }
    send_kind(p, KIND_CLOSE, NULL, 0);
    p->connected = 0;
    memset(&none, 0, sizeof(none));
    none.sa_family = AF_UNSPEC;
    connect(p->fd, &none, sizeof(none));
}

JNIEXPORT jint JNICALL Java_com_welvidex_raknet_RakNet_reliableSend(JNIEnv *env, jobject thiz, jbyteArray buffer,
                                                                   jint offset, jint length) {
    raknet_peer *p = object_of(env, thiz, peer_field);
    unsigned char packet[MAX_PACKET];
    if (!p || !p->connected || length <= 0 || length + 1 > MAX_PACKET) {
        return -1;
    }
    packet[0] = KIND_DATA;
    (*env)->GetByteArrayRegion(env, buffer, offset, length, (jbyte *) packet + 1);
    return send(p->fd, packet, length + 1, 0) > 0 ? length : -1;
}

/* > 0: bytes of one packet; 0: nothing waiting; PR_PROXY_CONNECT_FAILURE: the relay is gone or
 * does not know this peer. */
JNIEXPORT jint JNICALL Java_com_welvidex_raknet_RakNet_reciveData(JNIEnv *env, jobject thiz, jbyteArray buffer,
                                                                 jint offset, jint length) {
    raknet_peer *p = object_of(env, thiz, peer_field);
    unsigned char packet[MAX_PACKET];
    ssize_t n;
    if (!p || !p->connected) {
        return PR_NOT_NEED_UP_DEAL;
    }
    n = recv(p->fd, packet, sizeof(packet), MSG_DONTWAIT);
    if (n < 0) {
        if (errno == ECONNREFUSED) {
            return PR_PROXY_CONNECT_FAILURE;
        }
        return PR_NOT_NEED_UP_DEAL;
    }
    if (n < 1) {
        return PR_NOT_NEED_UP_DEAL;
    }
    if (packet[0] == KIND_NOT_CONNECTED) {
        return PR_PROXY_CONNECT_FAILURE;
    }
    if (packet[0] != KIND_DATA || n == 1) {
        return PR_NOT_NEED_UP_DEAL;
    }
    n -= 1;
    if (n > length) {
        n = length;
    }
    (*env)->SetByteArrayRegion(env, buffer, offset, (jsize) n, (const jbyte *) packet + 1);
    return (jint) n;
}

JNIEXPORT void JNICALL Java_com_welvidex_raknet_RakNet_release(JNIEnv *env, jobject thiz) {
    raknet_peer *p = object_detach(env, thiz, peer_field);
    if (p) {
        close(p->fd);
        free(p);
    }
}
