/*
 * Checks FirebaseQuery, which keeps a list of Items for a location, optionally narrowed by a
 * filter, and mirrors it into bound lists. Repeated query calls must not duplicate entries, the
 * non-record "x" child is left out, and the progress bar hides once loading ends. After binding,
 * server adds, edits and removals must reach the query list, an observable list, a conditional
 * list and a MaterialFlowList. Edits update the same Item instance, while an ArrayList keeps only
 * the items present at binding.
 */
package com.lanteria.material.utils;

import static com.lanteria.material.FirebaseTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.lanteria.material.FxTestSupport;
import com.lanteria.material.components.MaterialFlowList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

class FirebaseQueryTest {

	@Test
	void keepsBoundListsInStepWithALocationAndAFilteredQuery() throws Exception {
		DatabaseReference server = start();
		server.child("t15").setValueAsync(Map.of("a", Map.of("name", "a", "value", 1), "b", Map.of("name", "b", "value", 2), "x", "text")).get();
		MaterialFlowList<Item> flow = FxTestSupport.onFx(MaterialFlowList::new);
		// The filter keeps children whose value is at least 2, which at first is only b.
		FirebaseQuery<Item> all = query(null), filtered = query(Firebase.getReference("t15").orderByChild("value").startAt(2)), other = query(null);
		// The progress bar already shows before any query runs.
		assertTrue(all.getProgressBar().isVisible());
		// With the location already read by another query, the first of two calls made in a row
		// can load between the steps of the second.
		other.query();
		await(other::getQueryLoaded);
		all.query();
		all.query();
		filtered.query();
		filtered.query();
		await(() -> all.getQueryLoaded() && filtered.getQueryLoaded());
		// The pause gives a leftover listener time to add duplicates before the list is checked.
		Thread.sleep(200);
		assertEquals("[a, b]", all.getQueryList().toString());
		// A further call after loading must rebuild the list rather than append to it.
		all.query();
		await(() -> all.getQueryLoaded() && !all.getProgressBar().isVisible());
		assertEquals("[a, b]", all.getQueryList().toString());
		assertEquals("[b]", filtered.getQueryList().toString());

		Item a = all.getQueryList().get(0);
		ObservableList<Item> bound = all.bindObservableList(FXCollections.observableArrayList());
		ObservableList<Item> big = all.getBindedConditionalObservableList(item -> item.getValue() > 1);
		ArrayList<Item> copy = new ArrayList<>();
		all.bindArrayList(copy);
		FxTestSupport.onFx(() -> {
			all.bindMaterialFlowList(flow);
			return null;
		});
		server.child("t15/c").setValueAsync(Map.of("name", "c", "value", 3)).get();
		server.child("t15/a/name").setValueAsync("a2").get();
		server.child("t15/b").removeValueAsync().get();
		// Joining everything into one string lets a single wait cover every list and the rename at
		// once.
		await(() -> "[a, c] [c] [a, c] [c] a2".equals(all.getQueryList() + " " + filtered.getQueryList() + " " + bound + " " + big + " " + a.getName()));
		// The name change was applied to the existing Item rather than to a replacement.
		assertSame(a, all.getQueryList().get(0));
		assertEquals("[a, b]", copy.toString());
		// The flow list is read on the JavaFX thread, and its second item is the newly added c.
		await(() -> FxTestSupport.onFx(() -> flow.getItemCount() == 2 && flow.getItem(0) == a && "c".equals(flow.getItem(1).getKey())));
	}

	private static FirebaseQuery<Item> query(Query filters) {
		return new FirebaseQuery<>(Item.class) {
			public DatabaseReference getFirebaseReference() {
				return Firebase.getReference("t15");
			}

			public Query getQueryFilters() {
				return filters;
			}
		};
	}

}
