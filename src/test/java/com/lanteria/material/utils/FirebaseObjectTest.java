/*
 * Drives the write paths of FirebaseObject through Item. Inserts take autoincrement keys in order,
 * and callbacks run after the data is stored. Push keys, path inserts, key changes and moves each
 * leave the data only at the new place, and an overwrite drops a child written directly on the
 * server. Field, property and batched updates are checked, including a batch for a denied location
 * that is kept and later sent to another reference, and a property listed for automatic updating.
 */
package com.lanteria.material.utils;

import static com.lanteria.material.FirebaseTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.utilities.Dates;

import com.google.firebase.database.DatabaseReference;

import javafx.beans.property.Property;

class FirebaseObjectTest {

	@Test
	void insertsUnderAutoincrementIds() throws Exception {
		start();
		Item a = new Item("t10", "a", 1), b = new Item("t10", "b", 2), c = new Item("t10", "c", 3);
		a.insertToFirebase();
		// The key is assigned only when the counter answers, so waiting here keeps the keys 1 and
		// then 2.
		await(() -> "1".equals(a.getKey()));
		b.insertToFirebase();
		await(() -> "2".equals(b.getKey()));
		c.setKeyPrefix("item");
		c.insertToFirebase();
		// The prefix goes in front of the counter value, so the third insert gives "item3".
		await(() -> "item3".equals(c.getKey()));
		await(() -> "a".equals(value("t10/1/name")) && "b".equals(value("t10/2/name")) && "c".equals(value("t10/item3/name")));

		List<String> calls = new ArrayList<>();
		// The save also draws from the counter and reports 4, so the following insert gets 5.
		new Item("t10", "d", 4).saveToFirebase((id, object) -> calls.add("saved " + id));
		await(() -> calls.size() == 1);
		// Reading t10/5/name inside the callback shows that the data is already stored when the
		// callback runs.
		new Item("t10", "e", 5).insertToFirebase((key, object) -> calls.add("inserted " + key + " " + value("t10/5/name")));
		await(() -> calls.size() == 2);
		assertEquals(List.of("saved 4", "inserted 5 e"), calls);

		Item f = new Item("t10", "f", 6);
		f.insertToFirebase(true);
		await(() -> value("t10/6") != null);
		Map<?, ?> stored = (Map<?, ?>) value("t10/6");
		// The expected date comes from the same helper the class uses, so the check holds unless
		// the run crosses midnight.
		assertEquals(Dates.getToday().getFirebaseDateString(), stored.get("fecha"));
		assertEquals(f.getHora(), stored.get("hora"));
		assertNotNull(f.getHora());
	}

	@Test
	void storesUnderPushIdsAndPathsThenMovesRekeysOverwritesAndDeletes() throws Exception {
		DatabaseReference server = start();
		List<String> calls = new ArrayList<>();
		Item a = new Item("t11", "a", 1), b = new Item("t11", "b", 2);
		// The key is set at once, before the write completes, because the next line reads it
		// without waiting.
		a.push((key, object) -> calls.add(key + " " + value("t11/" + key + "/name")));
		String pushed = a.getKey();
		assertNotNull(pushed);
		await(() -> calls.size() == 1);
		assertEquals(List.of(pushed + " a"), calls);
		b.pushToFirebase();
		String old = b.getKey();
		assertNotNull(old);
		await(() -> "b".equals(value("t11/" + old + "/name")));

		// The item still lives under t11 afterwards, as the key change below shows by removing
		// t11/old.
		b.insertToPath("t11p/here");
		await(() -> "b".equals(value("t11p/here/name")));
		// The data is written under the new key and the node at the old key is removed.
		b.updateKey("bee");
		await(() -> value("t11/" + old) == null && "b".equals(value("t11/bee/name")));
		b.moveToPath("t11m");
		await(() -> value("t11/bee") == null && "b".equals(value("t11m/bee/name")));
		// The source and the destination are both given explicitly here.
		b.moveToReference(Firebase.getReference("t11m"), Firebase.getReference("t11r"));
		await(() -> value("t11m/bee") == null && "b".equals(value("t11r/bee/name")));

		// A child written straight to the server lets the next check show that an overwrite
		// replaces the whole node.
		server.child("t11/" + pushed + "/extra").setValueAsync("x").get();
		a.setName("a2");
		a.overwriteToFirebase();
		// The node must equal exactly these three entries, so "extra" is gone.
		await(() -> Map.of("name", "a2", "value", 1L, "timeStamp", 0L).equals(value("t11/" + pushed)));
		a.deleteInFirebase();
		await(() -> value("t11/" + pushed) == null);
	}

	@Test
	void updatesFieldsPropertiesAndBatchesKeptWhenDenied() throws Exception {
		DatabaseReference server = start();
		Item a = new Item("t12", "a", 1);
		a.setKey("a");
		a.updateToFirebase("name", "a1");
		await(() -> "a1".equals(value("t12/a/name")));
		a.setValue(2);
		// Passing a property writes its current value under the property's name, "value".
		a.updateToFirebase(a.valueProperty());
		await(() -> Long.valueOf(2).equals(value("t12/a/value")));

		List<String> calls = new ArrayList<>();
		a.putUpdate(a.nameProperty(), "a2");
		a.putUpdate(a.valueProperty(), 3L);
		// Queued entries are sent together, and the callback receives the key "a".
		a.updateToFirebase((key, object) -> calls.add(key));
		await(() -> calls.size() == 1);
		assertEquals(Map.of("name", "a2", "value", 3L), value("t12/a"));
		// After the server changes name, the next batch must carry only entries put since the last
		// send. If it resent "a2", the name would not read "server".
		server.child("t12/a/name").setValueAsync("server").get();
		a.putUpdate(a.valueProperty(), 4L);
		a.updateToFirebase((key, object) -> calls.add(key));
		await(() -> calls.size() == 2);
		assertEquals(Map.of("name", "server", "value", 4L), value("t12/a"));

		Item denied = new Item("denied", "d", 1);
		denied.setKey("d");
		denied.putUpdate(denied.nameProperty(), "kept");
		// This callback is expected never to run, so the third recorded call comes from the later
		// single update.
		denied.updateToFirebase((key, object) -> calls.add("denied"));
		Firebase.singleUpdate("t12/later", 1, (key, result) -> calls.add("later"));
		await(() -> calls.size() == 3);
		assertEquals(List.of("a", "a", "later"), calls);
		// The queued name survives the refusal and is sent to the given reference, landing at
		// t12/d.
		denied.updateToFirebase(Firebase.getReference("t12"));
		await(() -> "kept".equals(value("t12/d/name")));
		a.putUpdate(a.nameProperty(), "a5");
		a.updateToFirebase((key, object) -> calls.add(key));
		// This entry is put while the previous batch is still in flight, and the final state shows
		// it is not lost.
		a.putUpdate(a.valueProperty(), 5L);
		await(() -> calls.size() == 4);
		a.updateToFirebase((key, object) -> calls.add(key));
		await(() -> Map.of("name", "a5", "value", 5L).equals(value("t12/a")));

		// Setting a property listed by getAutoUpdateProperties writes it once the key is set, with
		// no explicit update call.
		Item auto = new Item("t12", "auto", 0) {
			@Override
			public Property[] getAutoUpdateProperties() {
				return new Property[] { valueProperty() };
			}
		};
		auto.setKey("auto");
		auto.setValue(7);
		await(() -> Long.valueOf(7).equals(value("t12/auto/value")));
	}

}
