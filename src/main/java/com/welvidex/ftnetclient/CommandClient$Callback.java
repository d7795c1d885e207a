/*
 * Callback contract through which CommandClient reports connection status and decoded server
 * commands.
 */
package com.welvidex.ftnetclient;

import com.welvidex.ftnetclient.message.JsonSerializable;

public interface CommandClient$Callback{
        void onStatus(int status);
        void onCommand(int command,int rtValue, String rtMsg,JsonSerializable jsonSerializable);
    }
