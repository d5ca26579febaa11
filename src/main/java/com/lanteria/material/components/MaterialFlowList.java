package com.lanteria.material.components;

import java.util.ArrayList;

import javafx.scene.control.Label;
import javafx.scene.layout.FlowPane;

/**
 * Lays its items out as a flow, in insertion order, each shown by its text.
 *
 * @param <T> the generic type
 */
public class MaterialFlowList<T> extends FlowPane {

	/** The items, in the order of their labels. */
	private ArrayList<T> items = new ArrayList<>();

	public MaterialFlowList() {
		setHgap(8);
		setVgap(8);
	}

	public void addItem(T item) {
		items.add(item);
		getChildren().add(new Label(String.valueOf(item)));
	}

	public void removeItem(T item) {
		int index = items.indexOf(item);
		if (index >= 0) {
			items.remove(index);
			getChildren().remove(index);
		}
	}

	public T getItem(int index) {
		return items.get(index);
	}

	public int getItemCount() {
		return items.size();
	}

}
