/*
 * Reorders incoming packets by index, holding up to sortSize of each media type and releasing the
 * one with the lowest index. Video and audio keep separate lists, so a gap in one type never holds
 * back the other.
 */
package com.welvidex.talker.net;

import java.util.ArrayList;
import java.util.List;

public class UdpBuffer {

	private final List<UdpPack> videoPacks = new ArrayList<UdpPack>();
	private final List<UdpPack> audioPacks = new ArrayList<UdpPack>();
	private final int sortSize;
	
	public UdpBuffer(int sortSize) {
		this.sortSize = sortSize;
	}
	
	public UdpPack sortPack(UdpPack pack){
		
		// Packs of any other data type skip the buffer and are returned unchanged.
		UdpPack result = pack;
		
		if( pack.getDataType() == UdpHead.DATA_TYPE_VIDEO ){
			videoPacks.add(pack);
			result = this.getMinIndexPack(videoPacks);
			
		}else if( pack.getDataType() == UdpHead.DATA_TYPE_AUDIO ){
			audioPacks.add(pack);
			result = this.getMinIndexPack(audioPacks);
		}
		
		return result;
	}
	
	private UdpPack getMinIndexPack(List<UdpPack> packs){
		//限定被检索的list大小
		if( packs.size() < sortSize ){
			return null;
		}
		
		UdpPack result = null;

		//循环取出最小的序号
		for ( UdpPack it : packs ) {
			// With held indexes 7, 5 and 6, the pack with index 5 is chosen. Comparing by
			// difference keeps the order correct across int wraparound while indexes stay within
			// half the int range.
			if ( result == null || ( result.getIndex() - it.getIndex() > 0 ) ) {
				result = it;
			}
		}
		//取出的包交还调用者复用，从缓冲中移除
		if ( result != null ) {
			packs.remove(result);
		}
		return result;
	}
}
