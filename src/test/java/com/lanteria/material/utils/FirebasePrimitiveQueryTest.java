/*
 * Tests FirebasePrimitiveQuery, which follows a single value at a path. The first test binds it
 * both ways to a property: server changes reach the property, and a local set reaches
 * getQueryObject. A one-time read of a path with no data calls dataIsNull. The second test gives a
 * filter that matches one child and expects both listening and a one-time read to report that
 * child's value. The hooks record a marker string instead of the value when they are not on the
 * JavaFX thread.
 */
package com.lanteria.material.utils;

import static com.lanteria.material.FirebaseTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.lanteria.material.FxTestSupport;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

class FirebasePrimitiveQueryTest {

	@Test
	void followsAValueBindsItBothWaysAndReportsAMissingOne() throws Exception {
		DatabaseReference server = start();
		FxTestSupport.start();
		server.child("t17/v").setValueAsync(1).get();
		List<Object> seen = new ArrayList<>();
		FirebasePrimitiveQuery<Long> value = primitive("t17/v", null, seen);
		ObjectProperty<Long> bound = new SimpleObjectProperty<>();
		value.bindBidirectional(bound);
		value.query();
		await(() -> Long.valueOf(1).equals(bound.get()));
		server.child("t17/v").setValueAsync(2).get();
		await(() -> Long.valueOf(2).equals(bound.get()));
		// The set runs on the JavaFX thread, and the next assertion reads without waiting, so the
		// binding must pass the value on synchronously.
		FxTestSupport.onFx(() -> {
			bound.set(9L);
			return null;
		});
		assertEquals(9L, value.getQueryObject());
		// The local set also calls onObjectChanged, so three values are seen.
		assertEquals(List.of(1L, 2L, 9L), seen);

		FirebasePrimitiveQuery<Long> missing = primitive("t17/none", null, seen);
		missing.queryOnce();
		await(() -> seen.size() == 4);
		// A missing value calls dataIsNull in place of onObjectChanged.
		assertEquals("null", seen.get(3));
		assertNull(missing.getQueryObject());
	}

	@Test
	void takesTheValueOfTheChildThatAFilteredQueryMatches() throws Exception {
		start().child("t17f").setValueAsync(Map.of("a", 1, "b", 5)).get();
		FxTestSupport.start();
		List<Object> seen = new ArrayList<>();
		// Only b, with value 5, is at or above 5, so the filter matches a single child.
		Query five = Firebase.getReference("t17f").orderByValue().startAt(5);
		primitive("t17f", five, seen).query();
		primitive("t17f", five, seen).queryOnce();
		await(() -> seen.size() == 2);
		assertEquals(List.of(5L, 5L), seen);
	}

	private static FirebasePrimitiveQuery<Long> primitive(String path, Query filters, List<Object> seen) {
		return new FirebasePrimitiveQuery<>(Long.class) {
			public void onObjectChanged(Long object) {
				seen.add(Platform.isFxApplicationThread() ? object : "off the JavaFX thread");
			}

			public String getFirebaseReference() {
				return path;
			}

			public Query getQueryFilters() {
				return filters;
			}

			public void dataIsNull() {
				seen.add(Platform.isFxApplicationThread() ? "null" : "off the JavaFX thread");
			}
		};
	}

}
