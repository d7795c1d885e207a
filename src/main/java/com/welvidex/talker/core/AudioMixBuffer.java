/*
 * Mixes two 16-bit little-endian PCM streams in a fixed-size byte ring. writeExtra places remote
 * samples ahead of wpos without committing them and counts them in extraSize. writeBase then
 * averages local samples into that region, copies any remainder, and commits by advancing wpos.
 * readMixed drains only committed bytes. The writers, reset and readMixed are synchronized, so
 * producer threads and a reader thread can share one instance.
 */
package com.welvidex.talker.core;

public class AudioMixBuffer {

    private int rpos=0,wpos=0;
    /**
     * This flag tells a full ring from an empty one when rpos equals wpos.
     */
    private boolean isFull =false;
    private int capacity=0;
    private byte[] buff;
    /**
     * This counts bytes placed past wpos by writeExtra that are not yet part of the readable data;
     * writeBase consumes them.
     */
    private int extraSize=0;

    public AudioMixBuffer(int capacity){
        // Capacity is rounded down to even and raised to at least 1024; for example, 1025 becomes
        // 1024 and 4097 becomes 4096. An even capacity keeps every sample on an even offset.
        capacity=capacity-(capacity%2);
        capacity=capacity<=1024?1024:capacity;
        this.capacity=capacity;
        buff=new byte[this.capacity];
    }
    public int getCapacity(){return  capacity;}
    public int getDataSize(){return this.capacity-getFreeSize();}
    /**
     * For example, with capacity 1024, rpos 100 and wpos 900, the free space is 1124 - 900 = 224.
     */
    public int getFreeSize(){
        if(rpos==wpos){
            return isFull ? 0 : capacity;
        }
        if(wpos<rpos){
            return  rpos-wpos;
        }
        return (capacity+rpos)-wpos;
    }
    public synchronized void reset(){
        wpos=0;
        rpos=0;
        isFull =false;
        extraSize=0;
    }

    /**
     * Only non-empty even-length chunks are accepted, and only if they fit in the free space not
     * already taken by staged bytes; otherwise the chunk is dropped and false is returned.
     */
    public synchronized boolean writeExtra(byte[] data,int offset,int size){
        boolean result=false;
        if(null!=data && size>0 && size%2<=0){
            // A negative r means the staged bytes exceed the free space, which the ring treats as
            // broken state.
            int r=getFreeSize()-extraSize;
            if(r<0){
                //错误
                throw new InternalError("r<0");
            }
            do {
                if(r<size){
                   break;
                }
                writeBuff(offsetPos(wpos,extraSize),data,offset,size);
                extraSize+=size;
                result=true;
            }while (false);
        }
        return  result;
    }
    public synchronized boolean writeBase(byte[] data,int offset,int size){
        boolean result=false;
        if(null!=data && size>0 && size%2<=0){
            int r=getFreeSize();
            do {
                if(r<size){
                   break;
                }
                // Local bytes overlapping staged remote bytes are averaged, and the rest are
                // copied after them; for example, with extraSize 640 and size 960, 640 bytes are
                // mixed and 320 are written plainly.
                int mixSize=Math.min(size,extraSize);
                if(mixSize>0){

                    mixData(wpos,data,offset,mixSize);
                    extraSize-=mixSize;
                }
                if(size>mixSize){
                    writeBuff(offsetPos(wpos,mixSize),data,offset+mixSize,size-mixSize);
                }
                // If more was staged than this chunk covers, the leftover staged bytes now start
                // exactly at the new wpos, matching where writeExtra places the next chunk.
                wpos=offsetPos(wpos,size);
                if(wpos==rpos){
                    isFull =true;
                }
                result=true;
            }while (false);
        }
        return  result;
    }
    public synchronized boolean readMixed(byte[] data,int offset,int size){
        boolean result=false;
        // A read happens only when size committed bytes are available, so there are no partial
        // reads.
        if(null!=data && size>0 && size%2<=0 && getDataSize()>=size){
            readBuff(rpos,data,offset,size);
            rpos=offsetPos(rpos,size);
            isFull =false;
            result=true;
        }
        return  result;
    }

    private void readBuff(int pos,byte[] data,int offset,int size){
        if(pos+size>capacity){
            int s1=capacity-pos;
            int s2=size-s1;
            System.arraycopy(buff,pos,data,offset+0,s1);
            System.arraycopy(buff,0,data,offset+s1,s2);
        }else {
            System.arraycopy(buff,pos,data,offset+0,size);
        }
    }
    private int offsetPos(int pos,int offset){
        return (pos+offset)%capacity;
    }
    private void writeBuff(int pos, byte[] data, int offset, int size) {

        if(pos+size>capacity){
            int s1=capacity-pos;
            int s2=size-s1;
            System.arraycopy(data,offset+0,buff,pos,s1);
            System.arraycopy(data,offset+s1,buff,0,s2);
        }else {
            System.arraycopy(data,offset+0,buff,pos,size);
        }
    }
    /**
     * Reads a little-endian 16-bit sample made of the low byte and then the high byte.
     */
    private short readShort(byte[] data,int offset){
        return  (short) ((data[offset+0 ]&0xFF) | (data[offset+1 ]&0xFF)<<8);
    }
    private void writeShort(byte[] data,int offset,short n){
        data[offset+0] = (byte) (n&0xFF);
        data[offset+1] = (byte) ((n>>8)&0xFF);
    }

    /**
     * Halving the sum keeps the result in short range; for example, 30000 and 20000 give 25000.
     * mpos wraps at capacity, and even positions keep a sample from straddling the end.
     */
    private void mixData(int pos,byte[] data,int offset,int size){
        int mpos=pos;
        for (int i=0;i<size;i+=2,mpos+=2){
            if(mpos==capacity){
                mpos=0;
            }
            short s1= readShort(data,offset+i);
            short s2=readShort(buff,mpos);
            short s3= (short) ((s1+s2)/2);
            writeShort(buff,mpos,s3);
        }
    }

}
