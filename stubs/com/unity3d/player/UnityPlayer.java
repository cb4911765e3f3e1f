/** Stand-in for Unity's engine side (see README): keeps each message sent to the game for the console and the tests. */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    /** Each message as "object.Method(text)". */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    public static void UnitySendMessage(String object, String method, String text) {
        // Only recorded; Unity calls the named object's method.
        messages.add(object + "." + method + "(" + text + ")");
    }
}
