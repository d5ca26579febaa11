package com.lanteria.material;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ConcurrentModificationException;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import com.google.auth.oauth2.GoogleCredentials;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lanteria.material.utils.Firebase;

/**
 * Starts the Firebase stand-in (stubs/firebase-server, on the port the build reserved) and the
 * default FirebaseApp once for all test classes. The root it returns reaches the same server
 * through a second app, as another client would: tests make and check data through it.
 */
public class FirebaseTestSupport {

	public static final String ACCOUNT = "/firebase-test.json";

	private static final String PORT = System.getProperty("firebase.port", "9000");

	public static final String URL = "http://localhost:" + PORT;

	private static DatabaseReference server;

	public static synchronized DatabaseReference start() throws Exception {
		if (server == null) {
			Process node = new ProcessBuilder("node", "stubs/firebase-server/server.js", PORT, "src/test/resources/firebase-rules.json")
					.redirectErrorStream(true).start();
			Runtime.getRuntime().addShutdownHook(new Thread(node::destroy));
			BufferedReader out = new BufferedReader(new InputStreamReader(node.getInputStream()));
			String line = out.readLine();
			if (line == null || !line.startsWith("listening")) {
				fail("the Firebase stand-in did not start: " + line);
			}
			Thread echo = new Thread(() -> out.lines().forEach(System.out::println));
			echo.setDaemon(true);
			echo.start();
			new Firebase(ACCOUNT, URL).initApp();
			FirebaseOptions options = new FirebaseOptions.Builder().setDatabaseUrl(URL)
					.setCredentials(GoogleCredentials.fromStream(FirebaseTestSupport.class.getResourceAsStream(ACCOUNT))).build();
			server = FirebaseDatabase.getInstance(FirebaseApp.initializeApp(options, "server")).getReference();
		}
		return server;
	}

	/** The value stored at path, read from the server. */
	public static Object value(String path) {
		CompletableFuture<Object> value = new CompletableFuture<>();
		server.child(path).addListenerForSingleValueEvent(new ValueEventListener() {
			public void onDataChange(DataSnapshot snapshot) {
				value.complete(snapshot.getValue());
			}

			public void onCancelled(DatabaseError error) {
				value.completeExceptionally(error.toException());
			}
		});
		try {
			return value.get(10, TimeUnit.SECONDS);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			try {
				if (condition.call()) {
					return;
				}
			} catch (ConcurrentModificationException e) {
				// a list read while the database thread changes it: read it again
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

}
