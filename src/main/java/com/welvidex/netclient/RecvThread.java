/*
 * Runs a loop that reads packet headers and payloads from the manager's TcpHandler and hands
 * selected commands to ClientManager.HandleTcpData. While not connected it polls every 200 ms. Any
 * exception ends the loop, after which this thread never receives again. Stop clears the run flag
 * and waits for the loop to exit.
 */
package com.welvidex.netclient;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class RecvThread extends Thread {
	static String TAG = "RecvThread";

	volatile boolean bRun = true;
	ClientManager manager = null;
    private final Set<Integer> cmds;

	public RecvThread(ClientManager man) {
		this.manager = man;
        // Only commands in this set are passed on; any other packet's payload is read and discarded.
        cmds = new HashSet<>();
        //系统指令
        cmds.add(OperateType.ServerHeartTell);
        cmds.add(OperateType.TypeClient);
        //拨号成功
        cmds.add(OperateType.PharmacistCome);
        cmds.add(OperateType.NewAssignPharmacist);
        cmds.add(OperateType.Client_WaitPharmacist);
        cmds.add(OperateType.Client_WaitPharmacistReciveTask);
        //等待或排队
        cmds.add(OperateType.CustomerWaitCount);
        cmds.add(OperateType.NoDruggist);
        cmds.add(OperateType.TaskHaveFinish);
        //视频开始或结束
        cmds.add(OperateType.CB_VideoStart);
        cmds.add(OperateType.CB_VideoDataFinish);
        //中药师通话中
        cmds.add(OperateType.PharmacistTalk);
        //获取推荐药品结果
        cmds.add(OperateType.RecommendedDrug);
        //请求转发
        cmds.add(OperateType.NotifyThroughProxy);
    }
	
	@Override
	public void run() {
		while(bRun == true) {
			try {
				if(!manager.GetTcpHandler().IsConnect()) {
					sleep(200);
					continue;
				}
				NetHead head = manager.GetTcpHandler().recvCommand();
				// 校验网络包是否有效
				if(head != null && head.nCmd >= 0) {
					// Only headers with a command of 0 or more and a payload length from 0 to 4096
					// are processed.
					if(head.nLen >= 0 && head.nLen <= 4096) {
						byte[] data = null;
						if(head.nLen > 0) {
							// The payload is read before the filter check, so the stream stays
							// positioned on the next header even when a command is ignored.
							data = manager.GetTcpHandler().recvData(head.nLen);
						}
						if(cmds.contains(head.nCmd)) {
							manager.HandleTcpData(head, data);
						}
					}
				}
			}
			catch (Exception e) {
                Log.e(TAG, "接收数据失败",  e);
                break;
			}
		}
	}
	
	/**
	 * 停止线程
	 */
	public void Stop() {
		try {
			bRun = false;
			// join blocks the caller until run returns, which can happen only after the current
			// receive call returns or throws.
			this.join();
		} catch (Exception e) {
			
		}
	}
}
