package com.lanteria.material.files;

import java.lang.reflect.Method;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.web.WebEngine;

import org.w3c.dom.Document;

/**
 * Each time the engine's document changes, makes the page's own background transparent, so
 * a transparent page shows what lies behind the WebView.
 */
public class WebDocumentListener implements ChangeListener<Document> {

	/** The engine. */
	private WebEngine engine;

	public WebDocumentListener(WebEngine engine) {
		this.engine = engine;
	}

	@Override
	public void changed(ObservableValue<? extends Document> observable, Document oldValue, Document newValue) {
		try {
			// The engine's page is not public; JavaFX on the class path lets it be reached.
			Method getPage = WebEngine.class.getDeclaredMethod("getPage");
			getPage.setAccessible(true);
			Object page = getPage.invoke(engine);
			page.getClass().getMethod("setBackgroundColor", int.class).invoke(page, 0);
		} catch (ReflectiveOperationException e) {
			e.printStackTrace();
		}
	}

}
