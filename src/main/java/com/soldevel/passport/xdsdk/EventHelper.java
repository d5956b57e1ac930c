/*
 * Remembers which named events have already been tracked, so each one is reported once. The names
 * are persisted as a JSON array in SharedPreferences. A lazily created singleton loads the list on
 * first use. trackedEvent checks a name and records it, writing the whole list back after each new
 * entry. clearTrackedList drops the in-memory copy.
 */
package com.soldevel.passport.xdsdk;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

import java.util.ArrayList;
import java.util.List;

public class EventHelper {

    /**
     * SharedPreferences key under which the Gson-serialized list of event names is stored.
     */
    private String EVENT_TRACKED = "envent_tracked";

    private static final String TAG = "EventHelper";
    private List trackedEnventList; //已统计事件列表
    private static EventHelper instance;

    private EventHelper(Context context) {
        LogUtil.v(TAG, "**--EventHelper()--**");
        String logHead = "EventHelper()>> ";
        String trackedEnvent = SP.getString(context, EVENT_TRACKED, "");
        LogUtil.d(TAG, logHead + "SP getTrackedEnvent: " + trackedEnvent);
        try {
            Gson gson = new Gson();
            trackedEnventList = gson.fromJson(trackedEnvent, new TypeToken<List<String>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "保存已统计事件的json串转换成List时发生异常！");
        }
        // A null parse result (empty or missing input), a parse failure or an empty list all end
        // with a fresh empty list, so later methods start from a non-null list.
        if (trackedEnventList != null && trackedEnventList.size() > 0) {
            LogUtil.d(TAG, logHead + "SP getTrackedEnventList size " + trackedEnventList.size());
        } else {
            trackedEnventList = new ArrayList(); //实例化列表
            LogUtil.d(TAG, logHead + "SP trackedEnventList is null , 实例化trackedEnventList ");
        }
    }

    public static EventHelper getInstance(Context context) {
        LogUtil.v(TAG, "EventHelper getInstance");
        // Double-checked creation: only the first caller's context is used to read the stored
        // list, and later contexts are ignored.
        if (instance == null) {
            synchronized (EventHelper.class) {
                if (instance == null) {
                    instance = new EventHelper(context);
                }
            }
        }
        return instance;
    }

    //参数：统计事件名
    //返回类型：true，已统计，取消执行；false：未统计，执行统计。
    public boolean trackedEvent(Context context, String eventName) {
        LogUtil.v(TAG, "**--hasTrack()--**");
        boolean alreadyTracked = false;
        //先检测是否在已统计列表中。
        if (trackedEnventList != null && trackedEnventList.indexOf(eventName) != -1) {
            LogUtil.d(TAG, "已统计，取消执行跟踪事件：" + eventName);
            alreadyTracked = true;
        } else {
            LogUtil.d(TAG, "trackedEnventList add eventName: " + eventName);
            // The list is null after clearTrackedList, so it is recreated here before adding.
            if (trackedEnventList == null) {
                trackedEnventList = new ArrayList();
            }
            trackedEnventList.add(eventName);
            saveTrackedEnventToSP(context);
        }
        return alreadyTracked;
    }

    //存储已统计事件列表
    private void saveTrackedEnventToSP(Context context) {
        LogUtil.v(TAG, "**--saveTrackedEnventToSP()--**");
        String logHead = "saveTrackedEnventToSP()>> ";
        String trackedEventStr = "";
        // An empty list is never written, so the stored value is left as it was.
        if (trackedEnventList == null || trackedEnventList.size() == 0) {
            LogUtil.d(TAG, logHead + "trackedEnventList is null, return");
            return;
        }

        Object trackedEventJson = null;
        try {
            Gson gson = new Gson();
            trackedEventJson = gson.toJson(trackedEnventList);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "保存已统计事件的List对象转换成json串时发生异常");
        }
        try {
            if (trackedEventJson != null) {
                trackedEventStr = trackedEventJson.toString();
                LogUtil.d(TAG, logHead + "trakedEventStr: " + trackedEventStr);
            } else {
                LogUtil.d(TAG, logHead + "trakedEventList to Object faild! ");
            }
        } catch (Exception e) {
            LogUtil.d(TAG, logHead + "trakedEventList to String faild! ");
        }
        // If serialization failed, trackedEventStr is still empty, and that empty string replaces
        // the stored list.
        LogUtil.i(TAG, logHead + "sp save trackedEventStr: " + trackedEventStr);
        SP.putString(context, EVENT_TRACKED, trackedEventStr);
    }

    public void clearTrackedList() {
        LogUtil.v(TAG, "**--clearTrackedList()--**");
        if (trackedEnventList == null || trackedEnventList.size() <= 0) {
            return;
        }
        LogUtil.d(TAG, "clearTrackedList()");
        // Only memory is cleared. The saved JSON remains until the next new event rewrites it with
        // just that name, because the list restarts empty.
        trackedEnventList.clear();
        trackedEnventList = null;
    }
}
