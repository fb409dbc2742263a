/*
 * Stand-in for the Flutter embedding's BinaryMessenger. As in the engine, each channel hands its
 * handler to the messenger under the channel's name, and null clears it; here the handler is kept
 * as it is (no codec), so that whoever plays the engine can look it up by name and call it.
 */
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
  private final Map<String, Object> handlers = new HashMap<>();

  public void setMessageHandler(String channel, Object handler) {
    if (handler == null) {
      handlers.remove(channel);
    } else {
      handlers.put(channel, handler);
    }
  }

  public Object getMessageHandler(String channel) {
    return handlers.get(channel);
  }
}
