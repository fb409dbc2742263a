/*
 * Keeps a process-wide registry of callbacks keyed by event type string. Callers subscribe,
 * broadcast a data map to every subscriber of a type, and unsubscribe. All of it lives in the
 * shared static map, so registrations stay until they are removed.
 */
package com.renmerix.ar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventHandler {
    public static Map<String, List<Callback>> handlerMap = new HashMap<>();
    public interface Callback{void handle(Map data);}
    /**
     * The list for a type is created on first use. Adding the same callback twice stores it twice,
     * so it runs twice on each notify.
     */
    public static void addHandler(String type,Callback callback){
        List<Callback> handlers;
        if(handlerMap.containsKey(type)){
            handlers = handlerMap.get(type);
        }else {
            handlers = new ArrayList<>();
            handlerMap.put(type,handlers);
        }
        handlers.add(callback);
    }
    /**
     * Subscribers run in registration order. A type with no list is ignored.
     */
    public static void notify(String type,Map data){
        if (handlerMap.containsKey(type)){
            List<Callback> handlers = handlerMap.get(type);
            for (int i=0;i<handlers.size();i++){
                Callback callback = handlers.get(i);
                callback.handle(data);
            }
        }
    }
    /**
     * Matches by reference, not equals, and removes only the first match, so a duplicate
     * registration needs one remove call for each copy.
     */
    public static void remove(String type,Callback callback){
        if (handlerMap.containsKey(type)){
            List<Callback> handlers = handlerMap.get(type);
            for (int i=0;i<handlers.size();i++){
                Callback callback1 = handlers.get(i);
                if (callback1 == callback){
                    handlers.remove(i);
                    return;
                }
            }
        }
    }
}
