/*
 * Exercises FirebaseMultipleQuery, which gathers Items from several references or filters into one
 * list. The first test reads two locations and leaves out the non-record "x" child. It survives
 * back-to-back query calls and then picks up children added later at either location. The second
 * test gives only a filter that is rebuilt on every getQueryFilters call. It checks that querying
 * again leaves a single live listener.
 */
package com.lanteria.material.utils;

import static com.lanteria.material.FirebaseTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.lanteria.material.FxTestSupport;

class FirebaseMultipleQueryTest {

	@Test
	void fillsOneListFromTwoLocations() throws Exception {
		DatabaseReference server = start();
		FxTestSupport.start();
		server.child("t16a").setValueAsync(Map.of("a", Map.of("name", "a"), "b", Map.of("name", "b"), "x", "text")).get();
		server.child("t16b/c").setValueAsync(Map.of("name", "c")).get();
		FirebaseMultipleQuery<Item> query = new FirebaseMultipleQuery<>(Item.class) {
			public Query[] getQueryFilters() {
				// With no filters, the two references below are the only sources read.
				return null;
			}

			public DatabaseReference[] getFirebaseReferences() {
				return new DatabaseReference[] { Firebase.getReference("t16a"), Firebase.getReference("t16b") };
			}
		};
		// Kept in the client's cache, the location answers a new listener at once, so the first of
		// two calls made in a row can load between the steps of the second.
		Firebase.getReference("t16a").keepSynced(true);
		query.query();
		// The test lets the first load finish before querying twice in a row.
		await(query::getLoadedAll);
		query.query();
		query.query();
		await(query::getLoadedAll);
		// Sorting the keys before comparing them makes the check independent of arrival order, and
		// a duplicate entry would show as a repeated key.
		assertEquals("[a, b, c]", query.getQueryList().stream().map(Item::getKey).sorted().toList().toString());
		server.child("t16b/d").setValueAsync(Map.of("name", "d")).get();
		server.child("t16a/e").setValueAsync(Map.of("name", "e")).get();
		// Waiting for exactly five entries, and not for at least five, shows that each new child
		// arrives once.
		await(() -> query.getQueryList().size() == 5);
		assertEquals("[a, b, c, d, e]", new TreeSet<>(query.getQueryList().stream().map(Item::getKey).toList()).toString());
	}

	@Test
	void queryingAgainDetachesTheListenersOfFiltersMadeAnewEachCall() throws Exception {
		DatabaseReference server = start();
		FxTestSupport.start();
		server.child("t16q/a").setValueAsync(Map.of("name", "a")).get();
		FirebaseMultipleQuery<Item> query = new FirebaseMultipleQuery<>(Item.class) {
			public Query[] getQueryFilters() {
				// orderByKey returns a new Query object on each call, so the filter handed back
				// never equals the one used before.
				return new Query[] { Firebase.getReference("t16q").orderByKey() };
			}

			public DatabaseReference[] getFirebaseReferences() {
				return null;
			}
		};
		Firebase.getReference("t16q").keepSynced(true);
		query.query();
		await(query::getLoadedAll);
		query.query();
		query.query();
		await(query::getLoadedAll);
		server.child("t16q/b").setValueAsync(Map.of("name", "b")).get();
		await(() -> query.getQueryList().size() > 1);
		// The pause gives any listener left from earlier calls time to add "b" a second time
		// before the list is checked.
		Thread.sleep(200);
		assertEquals("[a, b]", query.getQueryList().stream().map(Item::getKey).sorted().toList().toString());
	}

}
