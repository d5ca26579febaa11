/*
 * Adds to TreeView a way to collect the values of all checked CheckBoxTreeItems. The private
 * overload walks children depth-first, adding a checked item before its descendants. The public
 * one starts at the root, whose own state is not tested, and copies the result into a new
 * observable list.
 */
package com.lanteria.material.utils;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.CheckBoxTreeItem;
import javafx.scene.control.TreeView;

public class CheckBoxTreeView<T> extends TreeView<T>{
    
    private ArrayList<T> getCheckedItems(CheckBoxTreeItem<T> item){
        ArrayList<T> items = new ArrayList<>();
        for(int i = 0; i < item.getChildren().size(); i++){
            // Every node under the root must be a CheckBoxTreeItem, or this cast fails.
            CheckBoxTreeItem<T> it = (CheckBoxTreeItem<T>) item.getChildren().get(i);
            if(it.isSelected()){
                items.add(it.getValue());
            }
            items.addAll(getCheckedItems(it));
        }
        return items;
    }
    
    public ObservableList<T> getCheckedItems(){
        ObservableList<T> checkedItems = FXCollections.observableArrayList();
        CheckBoxTreeItem<T> rootItem = (CheckBoxTreeItem<T>) this.getRoot();
        checkedItems.addAll(getCheckedItems(rootItem));
        return checkedItems;
    }
    
}
