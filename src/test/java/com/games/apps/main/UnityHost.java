/*
 * Harness between the tests and MainPanelActivity. Before launching the activity, its constructor
 * tees System.out into lines, one entry per printed line, so every UnitySendMessage from the first
 * moment is kept. messages and sent then filter those lines. call finds a method by name and
 * argument count, converts the text arguments, invokes it and settles, so the call's posted and
 * background work is done when it returns.
 */
package com.games.apps.main;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays Unity's part for the tests and the start: launches MainPanelActivity under Robolectric,
 * calls its methods by name as Unity's C# does through JNI (private ones too), lets the main looper
 * and background work settle, and keeps every UnitySendMessage line that the stand-in prints.
 */
public class UnityHost {

    public final ActivityController<MainPanelActivity> controller;
    public final MainPanelActivity activity;
    private final List<String> lines = new ArrayList<>();

    public UnityHost() {
        final PrintStream console = System.out;
        // Every byte still goes to the real console, and a newline ends the line. Each byte is
        // appended as one char, so only single-byte characters come through unchanged.
        System.setOut(new PrintStream(new OutputStream() {
            private final StringBuilder line = new StringBuilder();

            @Override
            public void write(int b) {
                console.write(b);
                if (b == '\n') {
                    // The list is locked because background threads print too, while messages
                    // reads the list.
                    synchronized (lines) {
                        lines.add(line.toString());
                    }
                    line.setLength(0);
                } else {
                    line.append((char) b);
                }
            }
        }, true));
        // The storage that a device has; photos and the free-space check live there.
        Environment.getExternalStorageDirectory().mkdirs();
        controller = Robolectric.buildActivity(MainPanelActivity.class).setup();
        activity = controller.get();
        settle();
    }

    /** Calls the named method with the arguments given as text, converted to its parameter types. */
    public Object call(String name, String... args) throws Exception {
        // The search runs from the activity's class up through its superclasses, and the first
        // declared method with that name and argument count wins. Overloads with the same count
        // are not told apart, so the order getDeclaredMethods returns decides.
        for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    Object[] values = new Object[args.length];
                    Class<?>[] types = m.getParameterTypes();
                    for (int i = 0; i < args.length; i++) {
                        values[i] = convert(args[i], types[i]);
                    }
                    // This is needed for private and package-private methods.
                    m.setAccessible(true);
                    Object result = m.invoke(activity, values);
                    settle();
                    return result;
                }
            }
        }
        throw new NoSuchMethodException(name + " with " + args.length + " arguments");
    }

    /** One line of a calls file: a method name, then its arguments; "quoted text" keeps its spaces. */
    public Object call(String line) throws Exception {
        List<String> words = new ArrayList<>();
        // A quoted run becomes one word without its quotes, and "" gives an empty argument. For
        // example, saveGameState slot "level 3" "" d gives five words. A line with no words fails
        // on get(0).
        Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
        while (m.find()) {
            words.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        return call(words.get(0), words.subList(1, words.size()).toArray(new String[0]));
    }

    private static Object convert(String text, Class<?> type) {
        if (type == int.class) return Integer.parseInt(text);
        if (type == long.class) return Long.parseLong(text);
        if (type == boolean.class) return Boolean.parseBoolean(text);
        if (type == String.class) return text;
        // Any other parameter type gets null, and non-numeric text for an int or long throws
        // NumberFormatException.
        return null;
    }

    /** Runs the main looper until it and the AsyncTask pool stay idle. */
    public void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        // The loop runs up to 500 rounds of 10 ms, about 5 s. It stops once three rounds in a row
        // saw every submitted pool task completed, and a task queued by a callback restarts that
        // count.
        for (int i = 0; i < 500 && quiet < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (pool.getCompletedTaskCount() == pool.getTaskCount()) {
                quiet++;
            } else {
                quiet = 0;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // When interrupted it returns at once, without the last idle.
                return;
            }
        }
        // One last idle runs whatever the pool's final task posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The messages sent to Unity so far, as "object, method, text". */
    public List<String> messages() {
        List<String> sent = new ArrayList<>();
        synchronized (lines) {
            for (String l : lines) {
                if (l.startsWith("UnitySendMessage(")) {
                    // UnitySendMessage( is 17 characters. Cutting it and the closing parenthesis
                    // turns UnitySendMessage(Engine, onSaved, Saved) into Engine, onSaved, Saved.
                    sent.add(l.substring(17, l.length() - 1));
                }
            }
        }
        return sent;
    }

    /** True when Unity got the method with this text on the "Engine" object. */
    public boolean sent(String method, String text) {
        return messages().contains("Engine, " + method + ", " + text);
    }
}
