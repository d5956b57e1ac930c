/*
 * Stand-in for the CC live-stream message service's client (the service can't be had). control
 * keeps its setting and answers 0; the host hands the service's messages to receive, and
 * fetchMessage takes those held so far.
 */
package com.CCMsgSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CCMsgSdk {
  private static final CCMsgSdk INSTANCE = new CCMsgSdk();

  private final Map<String, Integer> m_settings = new HashMap<String, Integer>();
  private final List<String> m_messages = new ArrayList<String>();

  public static CCMsgSdk shareInstance() {
    return INSTANCE;
  }

  public synchronized int control(String key, int value) {
    m_settings.put(key, value);
    return 0;
  }

  public synchronized Integer setting(String key) {
    return m_settings.get(key);
  }

  public synchronized void receive(String message) {
    m_messages.add(message);
  }

  public synchronized List<String> fetchMessage() {
    List<String> res = new ArrayList<String>(m_messages);
    m_messages.clear();
    return res;
  }
}
