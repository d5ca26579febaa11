/*
 * Runs a JavaFX window in which each click on "Agregar" builds a Nota with an increasing click
 * count and inserts it under the "notas" path, while a query over that same path feeds a
 * MaterialFlowList. Nota keeps its two values in JavaFX properties, copies them from an incoming
 * object in updateFromFirebase, and renders itself through toString, which is the text each list
 * label shows. start initialises the Firebase app before building the query, binds the list and
 * progress bar, then begins the query. main hands Window to Application.launch.
 */
package com.lanteria.material.example;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.lanteria.material.components.MaterialFlowList;
import com.lanteria.material.html.GoogleButton;
import com.lanteria.material.utils.Firebase;
import com.lanteria.material.utils.FirebaseObject;
import com.lanteria.material.utils.FirebaseQuery;

import javafx.application.Application;
import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * The library's example: each click on "Agregar" stores a new note under the next autoincrement
 * id, and the list below follows the stored notes. Start the Firebase stand-in first (README).
 */
public class Example {

	/**
	 * A stored note: its text and the click number it was created with, both held in named JavaFX
	 * properties.
	 */
	public static class Nota extends FirebaseObject<Nota> {
		private StringProperty texto = new SimpleStringProperty(this, "texto");
		private LongProperty clic = new SimpleLongProperty(this, "clic");

		public String getTexto() { return texto.get(); }
		public void setTexto(String val) { texto.set(val); }
		public long getClic() { return clic.get(); }
		public void setClic(long val) { clic.set(val); }

		@Override
		public DatabaseReference retrieveFirebaseReference() { return Firebase.getReference("notas"); }
		@Override
		public void onObjectInserted(String key, DatabaseReference ref) { }
		@Override
		public String toString() { return "#" + getKey() + " " + getTexto() + " (clic " + getClic() + ")"; }

		@Override
		protected void updateFromFirebase(Nota nota) {
			// Copies both values from the given object into this instance.
			setTexto(nota.getTexto());
			setClic(nota.getClic());
		}
	}

	/** The window; the launcher's main class must not be an Application with JavaFX on the class path. */
	public static class Window extends Application {
		/**
		 * Clicks made in this window; it starts at 0 and is not read back from stored notes.
		 */
		private long clics;

		@Override
		public void start(Stage stage) {
			// The app is initialised from the class-path credentials at the local URL before any
			// reference or query below is created.
			new Firebase("/firebase-test.json", "http://localhost:9000").initApp();
			MaterialFlowList<Nota> lista = new MaterialFlowList<>();
			FirebaseQuery<Nota> notas = new FirebaseQuery<Nota>(Nota.class) {
				@Override
				public DatabaseReference getFirebaseReference() { return Firebase.getReference("notas"); }
				@Override
				public Query getQueryFilters() { return null; }
			};
			// The list is bound before query() starts reading.
			notas.bindMaterialFlowList(lista);
			notas.query();

			GoogleButton agregar = new GoogleButton("Agregar");
			agregar.setOnClick(e -> {
				Nota nota = new Nota();
				nota.setTexto("Nota");
				// Pre-increment, so the first click stores 1, the second 2, and so on.
				nota.setClic(++clics);
				nota.insertToFirebase();
			});
			// The query's progress bar sits between the button and the list, 12 px apart.
			VBox root = new VBox(12, agregar, notas.getProgressBar(), lista);
			root.setPadding(new Insets(16));
			stage.setTitle("com.lanteria.material");
			stage.setScene(new Scene(root, 480, 320));
			stage.show();
		}
	}

	public static void main(String[] args) {
		Application.launch(Window.class, args);
	}
}
