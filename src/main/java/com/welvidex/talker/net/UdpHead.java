/*
 * Describes the 16-byte header placed before each UDP payload: client id, payload length and
 * packet index as ints at offsets 0, 4 and 8, client type and data type bytes at 12 and 13, then
 * two zero padding bytes. parse() reads a header from an array at a given position and buid()
 * writes one, both using ByteTool for the int fields.
 */
package com.welvidex.talker.net;

import com.welvidex.util.ByteTool;

/**
 * The udp head
 */
public class UdpHead {
    //Udp head size
    public static int SIZE = 16;

    //客户端类型
    public static byte CLIENT_TYPE_YAOSHI = 0;
    public static byte CLIENT_TYPE_YAODIAN = 1;
    /**
     * UdpStream stamps CLIENT_TYPE_MOBILE into every header it sends.
     */
    public static byte CLIENT_TYPE_MOBILE = 2;


    //客户端会话号
    private int clientId;
    //数据长度
    private int length;
    //数据包序号
    private int index;
    //客户端类型
    private byte clientType;
    //数据的类型，VIDEO代表视频数据，AUDIO代表音频数据
    private byte dataType;

    public UdpHead() {

    }

    public int getClientId() {
        return clientId;
    }

    public void setClientId(int clientId) {
        this.clientId = clientId;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public byte getClientType() {
        return clientType;
    }

    public void setClientType(byte clientType) {
        this.clientType = clientType;
    }

    public byte getDataType() {
        return dataType;
    }

    public void setDataType(byte dataType) {
        this.dataType = dataType;
    }

    /**
     * 从data中解析出此对象
     *
     * @param data 要解析的数据
     * @param pos  解析的起始位置
     * @return 是否有效
     */
    public boolean parse(byte[] data, int pos) {
        // Reads bytes pos through pos+13, so data must hold at least that many bytes past pos.
        clientId = ByteTool.getInt(data, pos + 0);
        length = ByteTool.getInt(data, pos + 4);
        index = ByteTool.getInt(data, pos + 8);
        clientType = data[pos + 12];
        dataType = data[pos + 13];
        // Fields are overwritten even when the header proves invalid; it is valid only with a
        // positive length and a data type of video or audio, and bytes 14 and 15 are not read.
        return length > 0 && (dataType == DATA_TYPE_VIDEO || dataType == DATA_TYPE_AUDIO);
    }

    /**
     * 将此对象的数据封装到data中
     *
     * @param data 要保存数据的容器
     * @param pos  数据保存的开始位置
     */
    public void buid(byte[] data, int pos) {
        // Writes bytes pos through pos+15; the length field should equal the payload that follows,
        // since the receiver drops datagrams where it does not.
        ByteTool.setInt(data, pos + 0, clientId);
        ByteTool.setInt(data, pos + 4, length);
        ByteTool.setInt(data, pos + 8, index);
        data[pos + 12] = clientType;
        data[pos + 13] = dataType;
        // Padding is zeroed explicitly so stale bytes from a reused buffer are not sent.
        data[pos + 14] = 0;
        data[pos + 15] = 0;
    }

    //数据类型 视频
    public static byte DATA_TYPE_VIDEO = 0;
    //数据类型 音频
    public static byte DATA_TYPE_AUDIO = 1;
}
