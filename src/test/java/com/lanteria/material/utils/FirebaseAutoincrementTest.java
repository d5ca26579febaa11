/*
 * Drives FirebaseAutoincrement against the test database. A counter that starts at 100 and steps
 * by 10 hands out 100, 110 and 120 in turn, reports each with the reference of its "ids" child,
 * and leaves 120 stored under "ids-counter". A second counter on the "denied" location must show a
 * MaterialToast and must never call back.
 */
package com.lanteria.material.utils;

import static com.lanteria.material.FirebaseTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.google.firebase.database.DatabaseReference;
import com.lanteria.material.FxTestSupport;
import com.lanteria.material.components.MaterialToast;

import javafx.stage.Window;

class FirebaseAutoincrementTest {

	@Test
	void handsOutIdsInStepsAndToastsWhenTheCounterIsDenied() throws Exception {
		start();
		FxTestSupport.start();
		List<String> ids = new ArrayList<>();
		FirebaseAutoincrement<Item> counter = new FirebaseAutoincrement<>(Firebase.getReference("t13"), "ids", 100) {
			public void onNextRetrieved(long value, DatabaseReference childRef) {
				ids.add(value + " " + childRef.getPath());
			}
		};
		// Makes each retrieval advance the stored counter by 10 rather than by the default step.
		counter.setAugmentInterval(10);
		for (int i = 1; i <= 3; i++) {
			int n = i;
			counter.retrieveNewId();
			// Each retrieval waits for its callback before the next starts, which keeps the three
			// reports in the asserted order.
			await(() -> ids.size() == n);
		}
		assertEquals(List.of("100 /t13/ids", "110 /t13/ids", "120 /t13/ids"), ids);
		assertEquals(Map.of("ids-counter", 120L), value("t13"));

		new FirebaseAutoincrement<Item>(Firebase.getReference("denied"), "ids") {
			public void onNextRetrieved(long value, DatabaseReference childRef) {
				ids.add("denied");
			}
		}.retrieveNewId();
		// A MaterialToast is a window, so the test polls the open windows on the JavaFX thread
		// until one shows.
		await(() -> FxTestSupport.onFx(() -> Window.getWindows().stream().anyMatch(w -> w instanceof MaterialToast && w.isShowing())));
		assertEquals(3, ids.size());
	}

}
