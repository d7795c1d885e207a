/*
 * Carries framed media packets through a byte ring. Each frame is an 8-byte header followed by the
 * payload, as built by wrapFrame. The header holds two sync bytes, a codec byte, a 4-byte length
 * read little-endian by getInt, and a checksum. write appends raw bytes with no knowledge of
 * framing. read first resynchronizes on the next valid header, discarding bytes before it, then
 * copies one complete payload into a MediaPack. The class takes no lock itself; VideoDecoder
 * synchronizes on the instance around its calls.
 */
package com.welvidex.talker.core;

import android.util.Log;

import com.welvidex.util.ByteTool;

public class MediaBuffer {
    private  static  final  String TAG="MediaBuffer";

    private  static  final  byte SYNC1=(byte) 0xFC;
    private  static  final  byte SYNC2=(byte) 0xC2;

    /**
     * The array has ALIGN bytes past capacity mirroring its start, so a header beginning at
     * capacity-1 can be read up to index capacity+6 without wrapping.
     */
    private  static  final  int ALIGN=7;
    /**
     * read does nothing until at least 128 bytes are buffered, even if a smaller complete frame is
     * present.
     */
    private  static  final  int READ_MIN_SIZE=128;

    public static  final   int HEAD_SIZE=8;
    public  boolean debug=false;

    private int rpos=0,wpos=0;
    private boolean isFull =false;
    private int capacity=0;
    private byte[] buff;

    public MediaBuffer(int capacity){
        capacity=capacity<=1024?1024:capacity;
        this.capacity=capacity;
        buff=new byte[this.capacity+ALIGN];
    }
    public int getCapacity(){return  capacity;}
    public int getDataSize(){return this.capacity-getFreeSize();}
    public int getFreeSize(){
        if(rpos==wpos){
            return isFull ? 0 : capacity;
        }
        if(wpos<rpos){
            return  rpos-wpos;
        }
        return (capacity+rpos)-wpos;
    }
    public void reset(){
        wpos=0;
        rpos=0;
        isFull =false;
    }
    public boolean write(byte[] data,int offset,int size){
        boolean result=false;
        do {
            if(null==buff || size<=0){
                if(debug){
                    Log.e(TAG,"write buff == null || size <= 0");
                }
                break;
            }
            int r=getFreeSize();
            if(r<size){
                if(debug){
                    Log.e(TAG,"write r < size");
                }
                break;
            }
            // A chunk crossing the end is split; for example, with capacity 1024, wpos 1000 and
            // size 100, 24 bytes go to the tail and 76 to the start.
            if(wpos+size>capacity){
                int s1=capacity-wpos;
                int s2=size-s1;
                System.arraycopy(data,offset+0,buff,wpos,s1);
                System.arraycopy(data,offset+s1,buff,0,s2);
            }else {
                System.arraycopy(data,offset+0,buff,wpos,size);
            }
            wpos=(wpos+size)%capacity;
            // mirror the start of the ring past its end so a header can be parsed without wrapping
            if((wpos-size)<ALIGN){
                System.arraycopy(buff,0,buff,capacity,ALIGN);
            }
            if(wpos==rpos){
                isFull =true;
            }
            result=true;

        }while (false);

        return result;
    }

    private int getInt(int pos){
        return  (buff[pos+0]&0xFF) | (buff[pos+1]&0xFF)<<8 |(buff[pos+2]&0xFF)<<16 | (buff[pos+3]&0xFF)<<24;
    }
    private int parseHead(int pos,int maxSize){
        byte check;
        int i;
        do {

            // Returns the payload length, or 0 if anything fails: the sync bytes, a codec byte
            // other than 0xC1–0xC3, a length outside 1..maxSize, or the checksum.
            if(buff[pos+0]!=SYNC1 || buff[pos+1]!=SYNC2){
                break;
            }
            if(buff[pos+2]!=(byte)0xC1  && buff[pos+2]!=(byte)0xC2  && buff[pos+2]!=(byte)0xC3){
                break;
            }

            i=getInt(pos+3);
            if(i<=0 || i>maxSize){
                break;
            }


            // The checksum is the sum of bytes 2–6 truncated to a byte; for example, codec 0xC3
            // with length 100 (0x64 0 0 0) gives 0x127, stored as 0x27.
            check=(byte)(buff[pos+2]+buff[pos+3]+buff[pos+4]+buff[pos+5]+buff[pos+6]);
            if(check!=buff[pos+7]){
                break;
            }
            return i;

        }while (false);

        return  0;
    }

    /**
     * If rpos is not on a valid header, this scans forward one byte at a time and moves rpos to
     * the first valid header, discarding the skipped bytes. When none is found, rpos ends where
     * fewer than HEAD_SIZE bytes remain.
     */
    private int moveToHead(int maxSize)
    {
        int size=parseHead(rpos,maxSize);
        if(size<=0){
            int spos=0;
            int end=(rpos + getDataSize()-HEAD_SIZE) % capacity;
            for (spos=rpos;spos!=end;spos=(spos+1)%capacity){
                size=parseHead(spos,maxSize);
                if(size>0){
                    break;
                }
            }
            rpos=spos;
            isFull =false;
        }
        return  size;
    }

    public boolean read(MediaPack pack,int maxSize){

        boolean result=false;

        do {
            if(getDataSize()<READ_MIN_SIZE){
                if(debug){
                    Log.e(TAG,"getDataSize() < READ_MIN_SIZE "+getDataSize());
                    Log.e(TAG,"rpos:"+rpos+",wpos"+wpos);
                }
                break;
            }
            int size=moveToHead(maxSize);
            if(size<=0){
                if(debug){
                    Log.e(TAG,"moveToHead(maxSize) <=0 "+size);
                    Log.e(TAG,"rpos:"+rpos+",wpos"+wpos);
                }
                break;
            }

            // If the payload has not fully arrived, rpos stays on the header, so the next call
            // parses the same header again.
            if(getDataSize()<(size+HEAD_SIZE)){
                if(debug){
                    Log.e(TAG,"getDataSize() < size + HEAD_SIZE "+getDataSize()+","+size);
                    Log.e(TAG,"rpos:"+rpos+",wpos"+wpos);
                }
                break;
            }

            // The payload starts after the header and may wrap; for example, with capacity 1024,
            // rpos 900 and size 200, r is 908 and e is 84, so 116 bytes come from the tail and 84
            // from the start.
            int r=(rpos+HEAD_SIZE)%capacity;
            int e=(r+size)%capacity;

            pack.reset();
            if(e<r){
                pack.write(buff,r,capacity-r);
                if(e>0){
                    pack.write(buff,0,e);
                }
            }else {
                pack.write(buff,r,e-r);
            }
            // The header and payload are consumed together by moving rpos to the payload end.
            rpos=e;
            isFull =false;

            result=true;

        }while (false);

        return  result;
    }

    /**
     * Writing null reserves HEAD_SIZE bytes without copying; the header is then filled in place in
     * pack's array and the payload appended after it, replacing whatever pack held before.
     */
    public static void wrapFrame(byte[] data,int offset,int size,int codec, MediaPack pack)
    {
        pack.reset();
        pack.write(null,0,HEAD_SIZE);
        byte[] head=pack.getData();

        head[0]=MediaBuffer.SYNC1;
        head[1]=MediaBuffer.SYNC2;
        head[2]=(byte)codec;
        ByteTool.setInt(head,3,size);

        byte check=(byte)(head[2]+head[3]+head[4]+head[5]+head[6]);
        head[7]=check;

        pack.write(data,offset,size);
    }
}
