package com.lanteria.material.files;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * A text file inside the class path.
 */
public class InnerTextFile {

	/** The resource path. */
	private String resourcePath;

	public InnerTextFile(String resourcePath) {
		this.resourcePath = resourcePath;
	}

	/**
	 * Gets the resource as UTF-8 text.
	 *
	 * @return the text
	 */
	public String getText() {
		try (InputStream in = InnerTextFile.class.getResourceAsStream(resourcePath)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

}
