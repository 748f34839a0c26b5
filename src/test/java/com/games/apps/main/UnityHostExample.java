/*
 * Reads the calls file and runs each line through UnityHost in order as one call, printing the
 * method name with its result.
 */
package com.games.apps.main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * The start: plays Unity's part. It launches MainPanelActivity, then for each line of the file
 * named by -Dcalls (a method name, then its arguments) calls that method as Unity does and prints
 * what it returns; the Unity stand-in prints every message. Run it with
 * mvn -q test -Dtest=UnityHostExample -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        UnityHost host = new UnityHost();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // Only a # in the first column marks a comment; an indented one is run as a call.
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            Object result = host.call(line);
            // Arrays, such as the result of getAchievementsArray, print element by element.
            // Anything else goes through String.valueOf, so a void method prints null.
            String shown = result instanceof Object[] ? Arrays.toString((Object[]) result) : String.valueOf(result);
            System.out.println(line.trim().split("\\s+")[0] + " -> " + shown);
        }
    }
}
