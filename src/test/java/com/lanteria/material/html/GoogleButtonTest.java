/*
 * Shows two GoogleButtons in one stage, waits for each embedded WebView page to load, then runs
 * JavaScript in the pages. The scripts check the stylesheet placed in the head, the label text
 * (which is "Google" when none is given), and that clicking the element with id 'aether' reaches
 * the Java click handler. Every FX call goes through onFx, because WebView and WebEngine must be
 * used on the FX thread.
 */
package com.lanteria.material.html;

import static com.lanteria.material.FxTestSupport.onFx;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.concurrent.Worker;
import javafx.scene.Scene;
import javafx.scene.layout.HBox;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class GoogleButtonTest {

	/**
	 * The button's first child is expected to be its WebView. Polls at most 300 × 50 ms = 15 s and
	 * returns the engine even if loading never succeeded, so a failed load shows up in the
	 * assertions that follow.
	 */
	static WebEngine loaded(GoogleButton b) throws Exception {
		WebEngine e = onFx(() -> ((WebView) b.getChildren().get(0)).getEngine());
		for (int i = 0; i < 300 && onFx(() -> e.getLoadWorker().getState()) != Worker.State.SUCCEEDED; i++) {
			Thread.sleep(50);
		}
		return e;
	}

	static Object js(WebEngine e, String script) throws Exception {
		return onFx(() -> e.executeScript(script));
	}

	@Test
	void loadedButtonHasStyleLabelAndRunsClickHandler() throws Exception {
		AtomicInteger enter = new AtomicInteger(), google = new AtomicInteger();
		GoogleButton[] b = onFx(() -> {
			GoogleButton entrar = new GoogleButton("Entrar"), plain = new GoogleButton();
			plain.setOnClick(ev -> google.incrementAndGet());
			Stage stage = new Stage();
			stage.setScene(new Scene(new HBox(entrar, plain), 400, 100));
			stage.show();
			return new GoogleButton[] {entrar, plain};
		});
		WebEngine e = loaded(b[0]), p = loaded(b[1]);
		// The head's text must equal the resource file byte for byte after UTF-8 decoding.
		String css = new String(getClass().getResourceAsStream("/com/lanteria/material/resources/css_normal/buttons.css").readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(css, js(e, "document.head.textContent"));
		assertEquals("Entrar", js(e, "document.getElementById('aether').textContent.trim()"));
		assertEquals("Google", js(p, "document.getElementById('aether').textContent.trim()"));

		String click = "document.getElementById('aether').click()";
		// This click comes before any handler is set, so it must neither throw nor be counted.
		js(e, click);
		// A handler set after the page has loaded must still receive later clicks.
		onFx(() -> { b[0].setOnClick(ev -> enter.incrementAndGet()); return null; });
		js(e, click);
		js(e, click);
		js(p, click);
		// 2 and not 3, because the first click happened before the handler was set.
		assertEquals(2, enter.get());
		assertEquals(1, google.get());
		// Both buttons share this stage, so one hide closes them both.
		onFx(() -> { b[0].getScene().getWindow().hide(); return null; });
	}

}
