/*
 * Runs as a JUnit test under Robolectric: main starts it, console feeds each input line to line,
 * and line either changes the simulated phone or calls a MainActivity method by reflection. Phone
 * changes go through Robolectric shadows and real broadcasts, so the plug-in sees them as it would
 * on a device. Microphone input comes from mic, which makes each new AudioRecord hear the given
 * words as bytes. MainActivityTest reuses line, mic and whole to script the same situations, so
 * one command set serves both manual runs and tests.
 */
package com.galrivex.voice;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start: plays Unity's part for the plug-in under Robolectric, which stands for the phone. Reads standard input,
 * one call a line (see README), and prints each message that reaches Unity and each activity that the code starts.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityConsole {

    public static void main(String[] args) {
        // JUnitCore runs the console test so that Robolectric can set up the Android environment
        // first; the exit status is 0 only when that run succeeded.
        System.exit(JUnitCore.runClasses(UnityConsole.class).wasSuccessful() ? 0 : 1);
    }

    /** What the person says each time the microphone opens ("" is silence). */
    static void mic(String said) {
        // One stream per AudioRecord: each recorder opened after this call hears the words from
        // the start, and later reads on it continue where the last one stopped.
        Map<AudioRecord, ByteArrayInputStream> sounds = new HashMap<>();
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                // Once the text runs out, read writes nothing but the full size is still reported,
                // so the caller gets back whatever its buffer held; Session zero-fills the buffer
                // first, which makes that silence.
                sounds.computeIfAbsent(record, opened -> new ByteArrayInputStream(said.getBytes(UTF_8)))
                        .read(data, offset, size);
                return size;
            }
        });
    }

    /** Runs a call and waits for the threads that it starts, such as WriteAudio's, to end. */
    static void whole(Runnable call) throws InterruptedException {
        // Takes a snapshot of the live threads first; every thread alive after the call but not
        // before it is joined. A thread started after the second snapshot, for example by one of
        // those threads, is not waited for.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        call.run();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread)) {
                thread.join();
            }
        }
    }

    @Test
    public void console() throws Exception {
        // One activity serves the whole run, so phone state and the context handed to the plug-in
        // persist from line to line.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                line(activity, line);
            } catch (Exception e) {
                // A failing line prints "! " with the error and the loop goes on; for reflective
                // calls it shows the exception thrown inside the method, not its
                // InvocationTargetException wrapper.
                System.out.println("! " + (e instanceof InvocationTargetException ? e.getCause() : e));
            }
            // Running the main looper first lets work the line posted send its messages before
            // they are printed.
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (UnityPlayer.messages) {
                UnityPlayer.messages.forEach(message -> System.out.println("-> " + message));
                UnityPlayer.messages.clear();
            }
            // Prints every activity started since the last line, such as the shutdown request.
            for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                System.out.println("-> started " + started.getAction());
            }
        }
    }

    /** Does what one line says: a call to the plug-in, or what the phone would do. */
    static void line(Activity activity, String line) throws Exception {
        List<String> words = new ArrayList<>();
        // Words split on whitespace, but a double-quoted run stays one word without its quotes:
        // WriteAudio "how are you" a.pcm gives [WriteAudio, how are you, a.pcm].
        Matcher word = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
        while (word.find()) {
            words.add(word.group(1) != null ? word.group(1) : word.group(2));
        }
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        MainActivity main = MainActivity.GetInstance();
        // The first word is the command; an empty line does nothing.
        String command = words.isEmpty() ? "" : words.remove(0);
        switch (command) {
            case "":
                break;
            case "mic":
                // A bare "mic" sets silence, since the joined text is then empty.
                mic(String.join(" ", words));
                break;
            case "battery":
                // "battery level scale": the capacity property gets the integer percentage (45 and
                // 50 give 90), while the broadcast carries the raw level and scale.
                int level = Integer.parseInt(words.get(0)), scale = Integer.parseInt(words.get(1));
                shadowOf(activity.getSystemService(BatteryManager.class))
                        .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 100 * level / scale);
                activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                        .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale));
                break;
            case "volume":
                // Sets the raw music stream index with no flags, then broadcasts
                // VOLUME_CHANGED_ACTION by its string name.
                activity.getSystemService(AudioManager.class)
                        .setStreamVolume(AudioManager.STREAM_MUSIC, Integer.parseInt(words.get(0)), 0);
                activity.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
                break;
            case "network":
                // "network on" makes a connected Wi-Fi network active; any other word leaves no
                // active network.
                shadowOf(connectivity).setActiveNetworkInfo(words.get(0).equals("on")
                        ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                                ConnectivityManager.TYPE_WIFI, 0, true, true) : null);
                break;
            case "storage":
                // "storage on" mounts external storage; any other word marks it removed.
                ShadowEnvironment.setExternalStorageState(
                        words.get(0).equals("on") ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
                break;
            case "WriteAudio":
                // "WriteAudio text file": reads the file, splits it into 1280-byte pieces and
                // waits for the threads WriteAudio starts, so its messages print with this line.
                byte[] audio = Files.readAllBytes(Paths.get(words.get(1)));
                ArrayList<byte[]> buffers = main.SplitBuffer(audio, audio.length, 1280);
                whole(() -> main.WriteAudio(activity, words.get(0), buffers));
                break;
            default:
                call(main, command, words, activity);
        }
    }

    /** Calls a public method by name, as Unity's AndroidJavaObject does, and prints what it returns. */
    private static void call(MainActivity main, String name, List<String> words, Activity activity) throws Exception {
        // Takes whichever public method of that name getMethods lists first, inherited ones
        // included, so overloads are not told apart.
        for (Method method : MainActivity.class.getMethods()) {
            if (method.getName().equals(name)) {
                Iterator<String> given = words.iterator();
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    // Context parameters get the activity without using a word; int parameters
                    // parse the next word and all others take it as a String. Too few words throw
                    // NoSuchElementException, and extra words are ignored.
                    values[i] = Context.class.isAssignableFrom(types[i]) ? activity
                            : types[i] == int.class ? Integer.valueOf(given.next()) : given.next();
                }
                Object result = method.invoke(main, values);
                // Only non-void results are printed, as the bare value, null included.
                if (method.getReturnType() != void.class) {
                    System.out.println(result);
                }
                return;
            }
        }
        // No method has that name; console prints this as a "! " line.
        throw new NoSuchMethodException(name);
    }
}
