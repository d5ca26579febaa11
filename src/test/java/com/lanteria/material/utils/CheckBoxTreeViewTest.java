/*
 * Builds a two-level CheckBoxTreeItem tree and checks that getCheckedItems lists the selected
 * values depth-first, each parent before its children, and never includes the root's value.
 */
package com.lanteria.material.utils;

import static com.lanteria.material.FxTestSupport.onFx;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javafx.scene.control.CheckBoxTreeItem;

import org.junit.jupiter.api.Test;

class CheckBoxTreeViewTest {

	@Test
	void checkedItemsComeParentFirstWithoutTheRoot() throws Exception {
		onFx(() -> {
			CheckBoxTreeItem<String> root = new CheckBoxTreeItem<>("root"), a = new CheckBoxTreeItem<>("A"), b = new CheckBoxTreeItem<>("B"),
					b2 = new CheckBoxTreeItem<>("b2");
			a.getChildren().addAll(List.of(new CheckBoxTreeItem<>("a1"), new CheckBoxTreeItem<>("a2")));
			b.getChildren().addAll(List.of(new CheckBoxTreeItem<>("b1"), b2));
			root.getChildren().addAll(List.of(a, b));
			CheckBoxTreeView<String> tree = new CheckBoxTreeView<>();
			tree.setRoot(root);
			// With nothing selected the result is an empty list.
			assertEquals(List.of(), tree.getCheckedItems());
			b2.setSelected(true);
			// Selecting A also selects a1 and a2, since these items are not independent.
			a.setSelected(true);
			// B has only b2 of its two children selected, so B is indeterminate, not selected, and
			// absent from the list.
			assertFalse(b.isSelected());
			assertEquals(List.of("A", "a1", "a2", "b2"), tree.getCheckedItems());
			root.setSelected(true);
			// Selecting the root selects everything, yet "root" itself is still left out.
			assertEquals(List.of("A", "a1", "a2", "B", "b1", "b2"), tree.getCheckedItems());
			return null;
		});
	}

}
