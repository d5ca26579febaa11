/*
 * Tests the Firebase helper. The first test restarts the app with a custom uid, which must become
 * the database auth override. It then writes four values with singleUpdate, of which only the
 * second has a callback, and that callback receives null for both arguments. A start-end range on
 * child n reads back b and c. The second test checks that backups carry the database URL and, when
 * one is given, a path.
 */
package com.lanteria.material.utils;

import static com.lanteria.material.FirebaseTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class FirebaseTest {

	@Test
	void writesOnceAndQueriesARangeWithACustomUid() throws Exception {
		start();
		// The default app is deleted so that initApp can create it again with the uid.
		FirebaseApp.getInstance().delete();
		FirebaseApp app = new Firebase(ACCOUNT, URL, "tester").initApp();
		assertEquals(Map.of("uid", "tester"), app.getOptions().getDatabaseAuthVariableOverride());

		List<String> calls = new ArrayList<>();
		Firebase.singleUpdate("t8/a/n", 1);
		Firebase.singleUpdate("t8/b/n", 2, (key, result) -> calls.add(key + " " + result));
		Firebase.singleUpdate("t8/c/n", 3);
		Firebase.singleUpdate("t8/d/n", 4);
		await(() -> calls.size() == 1);
		assertEquals(List.of("null null"), calls);
		await(() -> Map.of("a", Map.of("n", 1L), "b", Map.of("n", 2L), "c", Map.of("n", 3L), "d", Map.of("n", 4L)).equals(value("t8")));
		assertEquals("/t8/b", Firebase.getReference("t8/b").getPath().toString());

		// The range 2 to 3 on n includes both ends, so b (2) and c (3) match.
		Firebase.getStartEndQuery("t8", "n", 2, 3).addListenerForSingleValueEvent(new ValueEventListener() {
			public void onDataChange(DataSnapshot snapshot) {
				snapshot.getChildren().forEach(child -> calls.add(child.getKey()));
			}

			public void onCancelled(DatabaseError error) {
			}
		});
		await(() -> calls.size() == 3);
		assertEquals(List.of("null null", "b", "c"), calls);
	}

	@Test
	void backupsNameTheDatabaseAndPath() {
		Firebase firebase = new Firebase(ACCOUNT, URL);
		assertEquals(URL, firebase.getFirebaseBackup().getDatabaseURL());
		// Without an argument, the backup has no path.
		assertNull(firebase.getFirebaseBackup().getPath());
		assertEquals("t9", firebase.getFirebaseBackup("t9").getPath());
		assertEquals(URL, firebase.getFirebaseBackup("t9").getDatabaseURL());
	}

}
