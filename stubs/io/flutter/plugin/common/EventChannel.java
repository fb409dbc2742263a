/*
 * Stand-in for the Flutter embedding's EventChannel: setting a stream handler registers it with the
 * messenger under the channel's name; the engine's part opens the stream with an EventSink when
 * Dart listens.
 */
package io.flutter.plugin.common;

public class EventChannel {
  private final BinaryMessenger messenger;
  private final String name;

  public EventChannel(BinaryMessenger messenger, String name) {
    this.messenger = messenger;
    this.name = name;
  }

  public void setStreamHandler(StreamHandler handler) {
    messenger.setMessageHandler(name, handler);
  }

  public interface StreamHandler {
    void onListen(Object arguments, EventSink events);

    void onCancel(Object arguments);
  }

  public interface EventSink {
    void success(Object event);
  }
}
