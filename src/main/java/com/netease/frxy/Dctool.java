/*
 * Reads a JSON object of settings and hands each entry to the unisdkdctool library, then starts
 * it. startDctool first registers this object as the library's listener with the stored context
 * and resets its document, then walks the JSON keys and routes each one to a dedicated setter or
 * to the generic ntSetProp. Only after every key is applied does it call ntStart, and the library
 * reports back through onUploadID. A parse or conversion failure on any key stops the walk, so
 * ntStart is skipped while the setters already called keep their effect.
 */
package com.netease.frxy;

import android.content.Context;
import android.util.Log;

import com.netease.unisdk.dctool.unisdkdctool;
import com.netease.unisdk.dctool.unisdkdctoolListener;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Dctool implements unisdkdctoolListener{
        /**
         * Context passed to ntInitConfigOfdctool on every startDctool call, so the library is
         * configured again each time.
         */
        private Context m_context;
        
        public Dctool(Context context){
            this.m_context = context;
        }
        
        /**
         * The argument must be JSON object text such as {"ProductName":"x","ServerPort":8080};
         * each key is handled once, by exact and case-sensitive comparison against the names
         * below.
         */
        public void startDctool(String argument){
            String key = "";
            String value = "";
            // These two calls sit outside the try block, so an exception thrown by them reaches
            // the caller instead of being logged below.
            unisdkdctool.ntInitConfigOfdctool(this.m_context, this);
            unisdkdctool.ntResetDocument();
            // Shared by the three ChannelSDK branches; each of them overwrites it before use, so a
            // value never carries over from one key to the next.
            boolean bValue = false;
            try {
                JSONObject jsonObject = new JSONObject(argument);
                Iterator keys = jsonObject.keys();
                while(keys.hasNext()){
                    key = (String)keys.next();
                    if(key.equals("OpenLog")){
                        value = jsonObject.getString(key);
                        // Only the exact text "true" turns logging on; "True", "1" or "yes" all
                        // pass false.
                        unisdkdctool.ntSetLogOpen("true".equals(value));
                    }
                    else if(key.equals("ProductName")){
                        unisdkdctool.ntSetProduct(jsonObject.getString(key));
                    }
                    else if(key.equals("ChannelName")){
                        unisdkdctool.ntSetChannelName(jsonObject.getString(key));
                    }
                    else if(key.equals("GroupId")){
                        unisdkdctool.ntSetGroupId(jsonObject.getString(key));
                    }
                    else if(key.equals("UserName")){
                        unisdkdctool.ntSetUserName(jsonObject.getString(key));
                    }
                    else if(key.equals("UserId")){
                        unisdkdctool.ntSetUserId(jsonObject.getString(key));
                    }
                    else if(key.equals("ServerName")){
                        unisdkdctool.ntSetServerName(jsonObject.getString(key));
                    }
                    else if(key.equals("ServerIP")){
                        unisdkdctool.ntSetServerIP(jsonObject.getString(key));
                    }
                    else if(key.equals("ServerPort")){
                        // Read as an int, so a value that cannot be read as a number throws
                        // JSONException, which ends the loop before ntStart.
                        unisdkdctool.ntSetServerPort(jsonObject.getInt(key));
                    }
                    else if(key.equals("ServerListURL")){
                        unisdkdctool.ntSetServerListURL(jsonObject.getString(key));
                    }
                    else if(key.equals("PatchListURL")){
                        unisdkdctool.ntSetPatchListURL(jsonObject.getString(key));
                    }
                    else if(key.equals("PatchURL")){
                        unisdkdctool.ntSetPatchURL(jsonObject.getString(key));
                    }
                    else if(key.equals("StartType")){
                        unisdkdctool.ntSetStartType(jsonObject.getString(key));
                    }
                    else if(key.equals("ChannelSDKInitial")){
                        // Only 1 counts as enabled: {"ChannelSDKInitial":1} passes true, while 0
                        // or 2 pass false.
                        bValue = (1 == jsonObject.getInt(key));
                        unisdkdctool.ntSetChannelSDKInitial(bValue);
                    }
                    else if(key.equals("ChannelSDKSignIn")){
                        bValue = (1 == jsonObject.getInt(key));
                        unisdkdctool.ntSetChannelSDKSignIn(bValue);
                    }
                    else if(key.equals("ChannelSDKPayment")){
                        bValue = (1 == jsonObject.getInt(key));
                        unisdkdctool.ntSetChannelSDKPayment(bValue);
                    }
                    else if(key.equals("Scene")){
                        // Scene is read as an int, like ServerPort, and fails the same way on a
                        // non-numeric value.
                        unisdkdctool.ntSetScene(jsonObject.getInt(key));
                    } 
                    else if(key.equals("customize_host1")){
                        unisdkdctool.ntSetManualURL1(jsonObject.getString(key));
                    }
                    else if(key.equals("customize_host2")){
                        unisdkdctool.ntSetManualURL2(jsonObject.getString(key));
                    }
                    else if(key.equals("customize_host3")){
                        unisdkdctool.ntSetManualURL3(jsonObject.getString(key));
                    }
                    else if(key.equals("urs_result")){
                        // From here on, each named result key is forwarded to ntSetProp under the
                        // same text it arrived with, the same call the final else branch makes for
                        // an unnamed key.
                        unisdkdctool.ntSetProp("urs_result", jsonObject.getString(key));
                    }
                    else if(key.equals("gas_result")){
                        unisdkdctool.ntSetProp("gas_result", jsonObject.getString(key));
                    }
                    else if(key.equals("loginserver_result")){
                        unisdkdctool.ntSetProp("loginserver_result",jsonObject.getString(key));
                    }
                    else if(key.equals("gameserver_result")){
                        unisdkdctool.ntSetProp("gameserver_result", jsonObject.getString(key));
                    }
                    else if(key.equals("time_cost")){
                        unisdkdctool.ntSetProp("time_cost",jsonObject.getString(key));
                    }
                    else if(key.equals("error_log")){
                        unisdkdctool.ntSetProp("error_log", jsonObject.getString(key));
                    }
                    else if(key.equals("file_size")){
                        unisdkdctool.ntSetProp("file_size",jsonObject.getString(key));
                    }
                    else if(key.equals("dl_speed")){
                        unisdkdctool.ntSetProp("dl_speed",jsonObject.getString(key));
                    }
                    else if(key.equals("file_md5")){
                        unisdkdctool.ntSetProp("file_md5", jsonObject.getString(key));
                    }
                    else if(key.equals("patch_version")){
                        unisdkdctool.ntSetProp("patch_version", jsonObject.getString(key));
                    }
                    else if(key.equals("http_code")){
                        unisdkdctool.ntSetProp("http_code", jsonObject.getString(key));
                    }
                    else if(key.equals("file_md5_result")){
                        unisdkdctool.ntSetProp("file_md5_result", jsonObject.getString(key));
                    }
                    else if(key.equals("scene_id")){
                        unisdkdctool.ntSetProp("scene_id",jsonObject.getString(key));
                    }
                    else if(key.equals("scene_location")){
                        unisdkdctool.ntSetProp("scene_location",jsonObject.getString(key));
                    }
                    else if(key.equals("lag_frame_rate")){
                        unisdkdctool.ntSetProp("lag_frame_rate",jsonObject.getString(key));
                    }
                    else if(key.equals("frame_rate_avg")){
                        unisdkdctool.ntSetProp("frame_rate_avg", jsonObject.getString(key));
                    }
                    else if(key.equals("play_stage")){
                        unisdkdctool.ntSetProp("play_stage", jsonObject.getString(key));
                    }
                    else if(key.equals("lag_time")){
                        unisdkdctool.ntSetProp("lag_time", jsonObject.getString(key));
                    }
                    else if(key.equals("url")){
                        unisdkdctool.ntSetProp("url",jsonObject.getString(key));
                    }
                    else if(key.equals("file_num")){
                        unisdkdctool.ntSetProp("file_num",jsonObject.getString(key));
                    }
                    else{
                        // Any key not listed above is still forwarded as a property under its own
                        // name, read as a string.
                        unisdkdctool.ntSetProp(key,jsonObject.getString(key));
                    }
                    
                }
                // Reached only if every key was read without an exception, so a single bad value
                // means the library is configured but never started.
                unisdkdctool.ntStart();
            } catch (JSONException e) {
                // Failures are logged at info level and swallowed, so the caller gets no signal
                // that the start did not happen.
                Log.i("DcTool","DCTOOL call neox fail: " + e.getMessage());
            }
            catch (Exception e) {
                // Catches any other exception from the loop or from ntStart, so startDctool does
                // not throw from the parse stage onward.
                Log.i("DcTool","DCTOOL call neox fail: " + e.getMessage());
            }
            
        }

		@Override
		public void onUploadID(String uploadID) {
			// The upload id from the library is only written to the log under the DcTool tag;
			// nothing else is done with it.
			Log.i("DcTool",uploadID);
		}
}
