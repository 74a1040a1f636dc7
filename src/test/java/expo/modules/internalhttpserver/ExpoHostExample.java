/*
 * The file is written before start and deleted after stop, and fetch expects the server to serve
 * the working directory on port 8080.
 */
package expo.modules.internalhttpserver;

import expo.modules.kotlin.modules.ModuleDefinitionData;
import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.util.Scanner;

// Does the Expo host's part: loads the module, starts it, fetches a file over HTTP, starts again, stops.
public class ExpoHostExample {
    public static void main(String[] args) throws Exception {
        File file = new File("expo-hello.txt"); // served from the working directory
        try (FileWriter out = new FileWriter(file)) {
            out.write("Hello from InternalHttpServer\n");
        }
        ModuleDefinitionData module = new InternalHttpServerModule().definition();
        System.out.println("Loaded module " + module.getName());
        try {
            module.call("start", "127.0.0.1");
            System.out.print("GET /expo-hello.txt: " + fetch());
            module.call("start", "127.0.0.1"); // already running: nothing changes
            System.out.print("after second start: " + fetch());
        } finally {
            module.call("stop");
            file.delete();
        }
        System.out.println("stopped");
    }

    private static String fetch() throws Exception {
        try (Scanner in = new Scanner(new URL("http://127.0.0.1:8080/expo-hello.txt").openStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // response body as one token.
            return in.useDelimiter("\\A").next();
        }
    }
}
