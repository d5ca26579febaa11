/*
 * Tests ObservableMerge. The demo's output is captured by swapping System.out, which is restored
 * in the finally block even if main throws. merge must keep an item when an equal item leaves one
 * source while another source still holds it. bindConditional must drop a removed item even though
 * the condition no longer passes at the time of removal.
 */
package com.lanteria.material.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.junit.jupiter.api.Test;

class ObservableMergeTest {

	@Test
	void demoPrintsTheMergedLists() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			ObservableMerge.main();
		} finally {
			System.setOut(out);
		}
		// Carriage returns are stripped so that the check holds with either line separator.
		assertEquals("[]\n[Hello, Peter]\n", printed.toString().replace("\r", ""));
	}

	@Test
	void mergeKeepsAnEqualItemThatTheOtherListStillHolds() {
		ObservableList<String> a = FXCollections.observableArrayList("x");
		ObservableList<String> b = FXCollections.observableArrayList("x");
		ObservableList merged = ObservableMerge.merge(FXCollections.observableArrayList(), a, b);
		a.remove("x");
		// Removing "x" from a must leave the copy that came from b in the merged list.
		assertEquals(List.of("x"), merged);
	}

	@Test
	void bindConditionalDropsARemovedItemThatNoLongerPasses() {
		boolean[] open = { true };
		ObservableList<String> origen = FXCollections.observableArrayList("a", "b");
		ObservableList bound = ObservableMerge.bindConditional(FXCollections.observableArrayList(), origen, o -> open[0]);
		open[0] = false;
		origen.remove("a");
		assertEquals(List.of("b"), bound);
	}

}
