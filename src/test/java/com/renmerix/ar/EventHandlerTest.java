/*
 * Checks the static EventHandler registry. Callbacks are kept per event type in the order they
 * were added, and notifying a type with no callbacks does nothing. Each remove drops only the
 * first matching copy, so a callback added twice keeps firing until it has been removed twice.
 */
package com.renmerix.ar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class EventHandlerTest {
  @Test
  public void notifiesByTypeAndRemovesOneCopyAtATime() {
    List<String> seen = new ArrayList<>();
    EventHandler.Callback a = data -> seen.add("a" + data.get("n"));
    EventHandler.Callback b = data -> seen.add("b" + data.get("n"));
    EventHandler.addHandler("one", a);
    EventHandler.addHandler("one", b);
    EventHandler.addHandler("one", a);
    EventHandler.addHandler("two", b);

    EventHandler.notify("one", Collections.singletonMap("n", 1));
    EventHandler.notify("none", Collections.singletonMap("n", 0));
    assertEquals(List.of("a1", "b1", "a1"), seen);

    seen.clear();
    EventHandler.remove("one", a);
    EventHandler.remove("none", a);
    EventHandler.notify("one", Collections.singletonMap("n", 2));
    // One remove of a turned the list for "one" from [a, b, a] into [b, a], so b now fires first.
    assertEquals(List.of("b2", "a2"), seen);

    seen.clear();
    EventHandler.remove("one", a);
    EventHandler.remove("one", b);
    EventHandler.notify("one", Collections.singletonMap("n", 3));
    EventHandler.notify("two", Collections.singletonMap("n", 4));
    assertEquals(List.of("b4"), seen);
  }
}
