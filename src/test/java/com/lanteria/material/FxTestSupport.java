package com.lanteria.material;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Callable;

import javafx.application.Platform;

/**
 * Starts the JavaFX toolkit once for all test classes and runs code on its thread.
 */
public class FxTestSupport {

	private static boolean started;

	public static synchronized void start() {
		if (!started) {
			Platform.setImplicitExit(false);
			Platform.startup(() -> {});
			started = true;
		}
	}

	public static <V> V onFx(Callable<V> task) throws Exception {
		start();
		CompletableFuture<V> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(task.call());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		return result.get(30, TimeUnit.SECONDS);
	}

}
