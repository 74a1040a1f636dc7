/*
 * Drives the module through its definition's call entries and checks the running server from
 * outside: over HTTP for content, through the private server field for identity, and with a raw
 * socket for the closed port. JUnit creates a new instance per test, so each test gets its own
 * module.
 */
package expo.modules.internalhttpserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import expo.modules.kotlin.modules.ModuleDefinitionData;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;
import org.junit.After;
import org.junit.Test;

// The module as the host calls it; the server's root is the working directory (the project dir under Maven).
public class InternalHttpServerModuleTest {
    private final InternalHttpServerModule module = new InternalHttpServerModule();
    private final ModuleDefinitionData definition = module.definition();

    /**
     * Stopping after every test frees port 8080 for the next one; stopBeforeStartDoesNothing shows
     * that this call succeeds when nothing is running.
     */
    @After
    public void stop() {
        definition.call("stop");
    }

    @Test
    public void startServesFileAndRepeatStartKeepsServer() throws Exception {
        String pom = new String(Files.readAllBytes(Paths.get("pom.xml")), "UTF-8");
        definition.call("start", "127.0.0.1");
        Object server = server();
        assertEquals(pom, fetch("/pom.xml"));
        definition.call("start", "127.0.0.1");
        // The same object before and after the second start shows that the repeat call kept the
        // running server instead of replacing it.
        assertSame(server, server());
        assertEquals(pom, fetch("/pom.xml"));
    }

    @Test
    public void stopBeforeStartDoesNothing() {
        definition.call("stop");
    }

    @Test(expected = ConnectException.class)
    public void stopClosesThePort() throws Exception {
        definition.call("start", "127.0.0.1");
        definition.call("stop");
        // Connecting after stop must fail with ConnectException, meaning nothing listens on 8080.
        new Socket("127.0.0.1", 8080).close();
    }

    /**
     * Reads the private server field by reflection, so the field name here must match the
     * module's.
     */
    private Object server() throws Exception {
        Field field = InternalHttpServerModule.class.getDeclaredField("server");
        field.setAccessible(true);
        return field.get(module);
    }

    private static String fetch(String path) throws Exception {
        try (Scanner in = new Scanner(new URL("http://127.0.0.1:8080" + path).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }
}
