/*
 * Sends and receives media over plain UDP through a UdpClient, framing each chunk of up to 1024
 * bytes with a UdpHead. start() opens the socket and starts a receive thread, and send() builds
 * each chunk's header and payload in one reusable buffer. The receive loop checks each datagram's
 * header against its size, passes it through a UdpBuffer that reorders by index, and hands each
 * released payload to the callback as type 1 video or 2 audio. stop() clears the flag, closes the
 * socket to unblock the receive, and joins the thread.
 */
package com.welvidex.talker.net;

import android.util.Log;

/**
 * Udp data stream
 */
public class UdpStream implements MediaStream, Runnable {

    //Log
    private final static String TAG = "UdpStream";

    //UDP包的大小
    static final int UDP_PACK_SIZE = UdpHead.SIZE + 1024;

    /**
     * Receives payloads that start at offset UdpHead.SIZE in the pack's buffer.
     */
    StreamDataCallback dataCallback;
    //运行标志
    volatile boolean runFlag;
    //接收线程
    Thread thread;
    //客户端会话号
    int clientId = 0;
    //发送数据缓冲
    byte[] sendUdpPack = new byte[UDP_PACK_SIZE];
    //发送的UDP数据头
    UdpHead sendUdpHead = new UdpHead();
    //当前视频索引
    int videoIndex = 0;
    //当前音频索引
    int audioIndex = 0;
    //客户端
    UdpClient client;
    //流缓冲
    private UdpBuffer udpBuffer = new UdpBuffer(5);

    /**
     * Construction
     * @param ip       代理服务器IP
     * @param prot     代理服务器端口
     * @param clientId 客户端ID
     * @param dataCallback  数据回调
     */
    public UdpStream(StreamDataCallback dataCallback, String ip, int prot, int clientId) {
        this.dataCallback = dataCallback;
        this.clientId = clientId;
        // Only the address is stored here; the socket is created in start().
        this.client = new UdpClient(ip, prot);
    }

    /**
     * stop() already closes the socket, so there is nothing else to free.
     */
    @Override
    public void release() {
    }

    /**
     * Open
     * @return success:true  fail:false
     */
    @Override
    public boolean start() {
        // If the socket fails to open, no thread is started and runFlag is left unchanged.
        if (!client.open()) {
            Log.e(TAG, String.format("打开udp失败"));
            return false;
        }
        this.runFlag = true;
        thread = new Thread(this);
        thread.start();
        return true;
    }

    /**
     * Stop
     */
    @Override
    public void stop() {
        // Clearing the flag before closing means the receive error caused by the close ends the
        // loop without logging.
        this.runFlag = false;
        client.close();
        //等待线程结束
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        thread = null;
    }

    /**
     * Recv a udp data pack from the client
     *
     * @param pack a data pack
     * @return Success:true  fail:false
     */
    private boolean recvPack(UdpPack pack) {
        byte[] buf = pack.getData();
        int recvSize = client.recv(buf, pack.getCapacity());
        // Anything not longer than the 16-byte header counts as a failed receive.
        if (recvSize <= UdpHead.SIZE)
            return false;

        pack.parse();
        return true;
    }

    @Override
    public void run() {

        UdpPack udpPack = null;
        int recvSize = 0;
        while (this.runFlag) {
            // The previous pack is reused when parsing failed, since it never entered the sort
            // buffer.
            if (udpPack == null)
                udpPack = new UdpPack(UDP_PACK_SIZE);

            recvSize = client.recv(udpPack.getData(), udpPack.getCapacity());

            // recv returns 0 after close() or on error, so this ends the thread on stop(); a
            // datagram of 16 bytes or fewer also ends it.
            if (recvSize <= UdpHead.SIZE) {
                if (this.runFlag)
                    Log.e(TAG, String.format("接收udp数据错误，接受线程退出，recvSize%d", recvSize));
                break;
            }

            //解析成功，回调数据；排序返回的包在下一轮复用，返回null时重新分配
            if (udpPack.parse() && udpPack.getLength() == recvSize - UdpHead.SIZE) {
                udpPack = udpBuffer.sortPack(udpPack);
                if (udpPack != null) {
                    udpPack.getIndex();

                    if (udpPack.getDataType() == UdpHead.DATA_TYPE_VIDEO) {
                        // The callback receives the pack's own array, which is reused for later
                        // receives, so it must consume or copy the data before returning.
                        dataCallback.onStreamData(udpPack.getData(), UdpHead.SIZE, udpPack.getLength(), 1);

                    } else if (udpPack.getDataType() == UdpHead.DATA_TYPE_AUDIO) {
                        dataCallback.onStreamData(udpPack.getData(), UdpHead.SIZE, udpPack.getLength(), 2);
                    }

                }
            }
        }
    }

    /**
     * Get the index
     *
     * @param type Data type
     * @return the next send index
     */
    private int getIndex(int type) {
        // The type is ignored: video and audio draw from one counter, so each type's indexes rise
        // but with gaps.
        return videoIndex++;
    }

    @Override
    public boolean send(byte[] data, int dataLen, int channelType, int mediaType) {

        boolean result = false;
        if (!this.runFlag)
            return result;

        sendUdpHead.setClientId(clientId);
        sendUdpHead.setLength(0);
        sendUdpHead.setClientType(UdpHead.CLIENT_TYPE_MOBILE);
        if (1 == channelType) {
            sendUdpHead.setDataType(UdpHead.DATA_TYPE_VIDEO);
        } else {
            sendUdpHead.setDataType(UdpHead.DATA_TYPE_AUDIO);
        }

        int nowSendSize = 0;
        // Payload per chunk is capped at 1024 so header plus payload fits sendUdpPack; for
        // example, dataLen 1500 sends 1024 then 476, as datagrams of 1040 and 492 bytes.
        int len = UDP_PACK_SIZE - UdpHead.SIZE;

        //分包发送
        for (int count = 0; count < dataLen; count += nowSendSize) {
            if (count + len > dataLen) {
                len = dataLen - count;
            }
            nowSendSize = len;
            System.arraycopy(data, count, sendUdpPack, UdpHead.SIZE, nowSendSize);
            // Length and index are set per chunk before buid() writes bytes 0 to 15, in front of
            // the payload already copied at offset 16.
            sendUdpHead.setLength(nowSendSize);
            sendUdpHead.setIndex(getIndex(channelType));
            sendUdpHead.buid(sendUdpPack, 0);

            // A failed send drops the rest of the buffer and returns false; chunks already sent
            // are not recalled.
            if (!client.send(sendUdpPack, UdpHead.SIZE + nowSendSize))
                return result;
        }

        // A dataLen of 0 sends nothing and returns true.
        result = true;
        return result;
    }

}
