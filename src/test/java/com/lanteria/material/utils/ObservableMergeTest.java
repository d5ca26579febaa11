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
		assertEquals("[]\n[Hello, Peter]\n", printed.toString().replace("\r", ""));
	}

	@Test
	void mergeKeepsAnEqualItemThatTheOtherListStillHolds() {
		ObservableList<String> a = FXCollections.observableArrayList("x");
		ObservableList<String> b = FXCollections.observableArrayList("x");
		ObservableList merged = ObservableMerge.merge(FXCollections.observableArrayList(), a, b);
		a.remove("x");
		assertEquals(List.of("x"), merged);
	}

}
