package com.security.example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The example: starts the app under Robolectric and plays the Dart side from the calls file named
 * by -Dcalls (default example/calls.txt), one line each:
 * call CHANNEL METHOD [JSON] | send CHANNEL METHOD [JSON] (a call that gets no answer) |
 * listen CHANNEL [JSON] | view TYPE ID [JSON] | dispose ID | wait MS | tap ID_NAME | launch |
 * serve [JSON] (starts the game client's stand-in servers, see GameStandIns).
 * Lines starting with # are skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        DartDriver dart = new DartDriver(System.out);
        String file = System.getProperty("calls", "example/calls.txt");
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\s+", 4);
            switch (parts[0]) {
                case "call":
                    dart.callAndWait(parts[1], parts[2], parts.length > 3 ? DartDriver.parse(parts[3]) : null, 10000);
                    break;
                case "send":
                    dart.call(parts[1], parts[2], parts.length > 3 ? DartDriver.parse(parts[3]) : null);
                    break;
                case "listen":
                    String[] listen = line.split("\\s+", 3);
                    dart.listen(listen[1], listen.length > 2 ? DartDriver.parse(listen[2]) : null);
                    break;
                case "view":
                    dart.createView(parts[1], Integer.parseInt(parts[2]), parts.length > 3 ? DartDriver.parse(parts[3]) : null);
                    dart.print("view " + parts[1] + " " + parts[2] + " created");
                    break;
                case "dispose":
                    dart.engine.getPlatformViewsController().disposeView(Integer.parseInt(parts[1]));
                    dart.print("view " + parts[1] + " disposed");
                    break;
                case "wait":
                    dart.waitFor(Long.parseLong(parts[1]));
                    break;
                case "tap":
                    dart.tap(parts[1]);
                    break;
                case "launch":
                    dart.launchStarted();
                    break;
                case "serve":
                    GameStandIns.serve(new org.json.JSONObject(parts.length > 1 ? line.substring("serve".length()) : "{}"));
                    dart.print("serving the game stand-ins");
                    break;
                default:
                    dart.print("unknown line: " + line);
            }
        }
        dart.waitFor(200);
    }
}
