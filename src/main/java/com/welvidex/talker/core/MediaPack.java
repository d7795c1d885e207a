/*
 * A growable byte holder whose length marks the used prefix; reset keeps the array, so repeated
 * fills reuse it.
 */
package com.welvidex.talker.core;

public class MediaPack
{
    private byte[] data=null;
    private  int length=0;


    public byte[] getData(){
        return data;
    }
    public int getLength(){
        return length;
    }
    public  void reset(){length=0;}

    /**
     * Grows to exactly length+inLen when needed and keeps existing bytes; null input only reserves
     * inLen bytes without copying.
     */
    public void write(byte[] inData,int inOff,int inLen)
    {
        if(data==null) {
            data = new byte[inLen];
        } else {
            int freeSize=data.length-length;
            if(inLen>freeSize){
                byte[]  dataNew=new byte[length+inLen];
                System.arraycopy(data,0,dataNew,0,length);
                data=dataNew;
            }
        }
        if(inData!=null){
            System.arraycopy(inData,inOff,data,length,inLen);
        }
        length+=inLen;
    }
}
