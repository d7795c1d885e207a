package com.welvidex.talker.net;

/**
 * The udp pack
 */
public class UdpPack extends UdpHead {
    //数据包
    private final byte[] data;

    /**
     * Construction
     * @param capacity data size
     */
    public UdpPack( int capacity) {
        super();
        data = new byte[capacity];
    }

    /**
     * Get the data
     * @return the data
     */
    public byte[] getData(){
        return data;
    }

    /**
     * Get the data capacity
     * @return the capacity of data
     */
    public int getCapacity(){
        return this.data.length;
    }

    /**
     * 将数据解析出对象
     * @return 是否有效
     */
    public boolean parse(){
        // Parses the header from the start of the array; the payload follows at UdpHead.SIZE.
        return super.parse( data, 0 );
    }
}
