/*
 * Creates and shows a toast on the FX thread, then checks its label text and that it closes itself
 * after about LENGTH_LONG milliseconds.
 */
package com.lanteria.material.components;

import static com.lanteria.material.FxTestSupport.onFx;
import static org.junit.jupiter.api.Assertions.*;

import javafx.scene.control.Label;

import org.junit.jupiter.api.Test;

class MaterialToastTest {

	@Test
	void toastShowsItsTextThenHidesAfterItsLength() throws Exception {
		MaterialToast toast = onFx(() -> {
			MaterialToast t = new MaterialToast("Guardado", MaterialToast.LENGTH_LONG);
			t.unhide();
			return t;
		});
		long start = System.nanoTime();
		assertTrue(onFx(toast::isShowing));
		assertEquals("Guardado", onFx(() -> ((Label) toast.getScene().getRoot()).getText()));
		// Polls every 50 ms and stops after 8 s, so a toast that never hides fails the next
		// assertion rather than hanging.
		while (onFx(toast::isShowing) && System.nanoTime() - start < 8_000_000_000L) {
			Thread.sleep(50);
		}
		long ms = (System.nanoTime() - start) / 1_000_000;
		assertFalse(onFx(toast::isShowing));
		// For 3500 ms the accepted window is 3200 to 5000 ms, to allow for FX scheduling and the
		// 50 ms polling step.
		assertTrue(ms > MaterialToast.LENGTH_LONG - 300 && ms < MaterialToast.LENGTH_LONG + 1500, ms + " ms");
	}

}
