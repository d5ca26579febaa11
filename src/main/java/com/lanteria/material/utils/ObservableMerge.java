package com.lanteria.material.utils;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

public class ObservableMerge {

    /**
     * Used only by main.
     */
    static ObservableList a = FXCollections.observableArrayList();
    static ObservableList b = FXCollections.observableArrayList();
    static ObservableList aandb = FXCollections.observableArrayList();

    /**
     * Replaces into's contents with the items from origen that comp accepts right now. No listener
     * is kept.
     */
    static ObservableList reloadConditional(ObservableList into, ObservableList origen, ItemComparator comp) {
        into.clear();
        for (Object o : origen) {
            if (comp.includeItem(o)) {
                into.add(o);
            }
        }
        return into;
    }

    static ObservableList bindConditional(ObservableList into, ObservableList origen, ItemComparator comp) {
        // The first copy reads a snapshot of origen, so a change to origen meanwhile cannot end it
        // partway.
        try {
            for (Object o : new ArrayList<>(origen)) {
                if (comp.includeItem(o)) {
                    into.add(o);
                }
            }
        } catch (ConcurrentModificationException e) {
        }

        // The listener stays on origen permanently, so each call adds one more. A removal is
        // applied whatever comp says of the item now, since its verdict may have changed since
        // the item was added, and into.remove drops a single equal element.
        origen.addListener((ListChangeListener.Change c) -> {
            while (c.next()) {
                // handle additions:
                if (c.wasAdded()) {
                    for (Object o : c.getAddedSubList()) {
                        if (comp.includeItem(o)) {
                            into.add(o);
                        }
                    }
                }
                // handle deletions:
                if (c.wasRemoved()) {
                    for (Object o : c.getRemoved()) {
                        into.remove(o);
                    }
                }
            }
        });
        return into;

    }

    static ObservableList merge(ObservableList into, ObservableList... lists) {
        for (ObservableList l : lists) {
            into.addAll(l);
            l.addListener((ListChangeListener.Change c) -> {
                while (c.next()) {
                    // handle additions:
                    if (c.wasAdded()) {
                        into.addAll(c.getAddedSubList());
                    }
                    // handle deletions:
                    if (c.wasRemoved()) {
                        // One equal element goes per removed item, so equal items that another
                        // merged list still holds stay.
                        for (Object o : c.getRemoved()) {
                            into.remove(o);
                        }
                    }
                }
            });
        }
        return into;
    }

    /**
     * Prints [] and then [Hello, Peter].
     */
    public static void main(String... args) {
        merge(aandb, a, b);
        System.out.println("" + aandb);
        a.add("Hello");
        b.add("Peter");
        System.out.println("" + aandb);
    }

}
