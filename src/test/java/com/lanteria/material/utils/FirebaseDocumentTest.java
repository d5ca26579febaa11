/*
 * Checks that FirebaseDocument loads the record at its path into an Item and passes that Item to
 * onDataChanged. A document at a path with no data keeps getObject null and adds nothing to the
 * shared list.
 */
package com.lanteria.material.utils;

import static com.lanteria.material.FirebaseTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class FirebaseDocumentTest {

	@Test
	void loadsAStoredRecordAndLeavesAMissingOneNull() throws Exception {
		start().child("t14/a").setValueAsync(Map.of("name", "a", "value", 1)).get();
		List<Item> changed = new ArrayList<>();
		FirebaseDocument<Item> missing = document("t14/none", changed), stored = document("t14/a", changed);
		// Only the stored record is expected to call back, so a count of one means the missing
		// path stayed silent.
		await(() -> changed.size() == 1);
		Item item = stored.getObject();
		assertEquals(List.of(item), changed);
		// The key equals the last path segment, "a".
		assertEquals("a 1 a", item.getName() + " " + item.getValue() + " " + item.getKey());
		assertNull(missing.getObject());
	}

	private static FirebaseDocument<Item> document(String path, List<Item> changed) {
		return new FirebaseDocument<>(Item.class, path) {
			public void onDataChanged(Item item) {
				changed.add(item);
			}
		};
	}

}
