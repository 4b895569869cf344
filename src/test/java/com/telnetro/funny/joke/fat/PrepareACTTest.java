/*
 * Tests the import screen, which takes a base URL in txtURL and is expected, on create, to fetch
 * wallpaper_N.txt pages over HTTP and rebuild joke.db from them. Each test serves a folder with
 * Python's built-in HTTP server on a free loopback port. It then compares the database rows with
 * what was served or shipped.
 */
package com.telnetro.funny.joke.fat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PrepareACTTest extends AppTest {
    @Rule
    public TemporaryFolder pages = new TemporaryFolder();
    /**
     * The server process of the running test. It is stopped after each test, and also mid-test
     * before another folder is served.
     */
    Process server;

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.destroy();
            // Waiting makes sure the process is gone before the next serve or test starts.
            server.waitFor();
        }
    }

    @Test
    public void replacesEveryJokeWithTheServedPagesAndWritesThePrefixedCopy() throws Exception {
        startMain();
        List<String> served = new ArrayList<>();
        // The 110 jokes are split as 108 in wallpaper_0.txt and 2 in wallpaper_1.txt. The total
        // tag heads only the first page.
        StringBuilder page = new StringBuilder("<total>110</total>\n");
        for (int id = 1; id <= 110; id++) {
            page.append("<wall><id>").append(id).append("</id><name>Joke ").append(id)
                    .append("</name><category>funny</category><big>Text ").append(id).append("</big><favor>0</favor></wall>\n");
            served.add(id + " Joke " + id + ": Text " + id);
            if (id == 108 || id == 110) {
                Files.writeString(pages.getRoot().toPath().resolve("wallpaper_" + (id == 108 ? 0 : 1) + ".txt"), page);
                page.setLength(0);
            }
        }
        importFrom(serve(pages.getRoot()));
        File db = context().getDatabasePath("joke.db");
        assertEquals(served, jokesIn(db));
        byte[] copy = Files.readAllBytes(new File(db.getParentFile(), "new/joke.db").toPath());
        // The copy under new/joke.db must equal the live database after a 1024-byte prefix.
        assertArrayEquals(Files.readAllBytes(db.toPath()), Arrays.copyOfRange(copy, 1024, copy.length));

        stopServer();
        // Serving the jokeserver folder must rebuild the database to match the shipped assets copy
        // row for row.
        importFrom(serve(new File("stubs/jokeserver")));
        assertEquals(jokesIn(new File("src/main/assets/joke.db")), jokesIn(db));
    }

    @Test
    public void aTotalThatIsNoNumberOrAServerThatIsDownKeepsTheOldJokes() throws Exception {
        startMain();
        File db = context().getDatabasePath("joke.db");
        List<String> shipped = jokesIn(db);
        Files.writeString(pages.newFile("wallpaper_0.txt").toPath(),
                "<total>many</total><wall><id>1</id><name>New</name><category>funny</category><big>New</big><favor>0</favor></wall>");
        String url = serve(pages.getRoot());
        importFrom(url);
        assertEquals(shipped, jokesIn(db));

        stopServer();
        // With the server stopped, the same URL fails to connect. The 30 jokes stay, and no
        // new/joke.db is written.
        importFrom(url);
        assertEquals(30, jokesIn(db).size());
        assertFalse(new File(db.getParentFile(), "new/joke.db").exists());
    }

    static void importFrom(String url) {
        // txtURL is set before create. The checks right after importFrom need no wait, so the
        // import finishes within create.
        ActivityController<PrepareACT> prepare = Robolectric.buildActivity(PrepareACT.class);
        prepare.get().txtURL = url;
        prepare.create();
    }

    /** Serves dir on loopback with python's static file server; returns its URL. */
    String serve(File dir) throws Exception {
        int port;
        // Binding port 0 picks a free port. The socket is then closed so the server can bind that
        // port.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        server = new ProcessBuilder("python3", "-m", "http.server", "--bind", "127.0.0.1", "--directory", dir.getPath(),
                "" + port).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Polls up to 100 times, 100 ms apart, so it waits about ten seconds until a connection
        // succeeds.
        for (int tries = 0; tries < 100; tries++) {
            try (Socket up = new Socket("127.0.0.1", port)) {
                return "http://127.0.0.1:" + port + "/";
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new IOException("the page server did not start");
    }

    /** "id name: joke" for each row of a joke database, by id. */
    static List<String> jokesIn(File file) {
        List<String> jokes = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Ordering by _id lets the rows of two databases be compared row for row.
        try (Cursor row = db.rawQuery("SELECT _id, name, joke FROM joke ORDER BY _id", null)) {
            while (row.moveToNext()) {
                jokes.add(row.getInt(0) + " " + row.getString(1) + ": " + row.getString(2));
            }
        } finally {
            db.close();
        }
        return jokes;
    }
}
