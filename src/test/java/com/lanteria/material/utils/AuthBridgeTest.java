/*
 * Calls AuthBridge's page callbacks directly, with no page. Sign-in JSON becomes UserAuth's
 * current user before any event listener runs, malformed JSON changes nothing, sign-out clears the
 * user whether or not it succeeded, and success and error calls arrive as events. UserAuth keeps
 * its user in a static field and lastSuccessProperty is static too, so the tests set or read that
 * shared state explicitly.
 */
package com.lanteria.material.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class AuthBridgeTest {

	@Test
	void signInSetsUserBeforeEventsAndBadJsonIsIgnored() {
		AuthBridge bridge = new AuthBridge();
		List<String> seen = new ArrayList<>();
		// The listener reads the current user when it fires, so the recorded uid proves the user
		// was stored before the event.
		bridge.authSuccessProperty().addListener((o, a, e) -> seen.add("auth " + UserAuth.getCurrentUser().getUid() + " " + e.getMessage()));
		AuthBridge.lastSuccessProperty().addListener((o, a, e) -> seen.add("last " + UserAuth.getCurrentUser().getEmail()));

		// The JSON key is "id", yet the test expects it as the user's uid.
		String json = "{\"email\":\"ana@example.com\",\"displayName\":\"Ana\",\"id\":\"u1\"}";
		bridge.onsignin(json);
		User user = UserAuth.getCurrentUser();
		assertEquals("ana@example.com", user.getEmail());
		assertEquals("Ana", user.getDisplayName());
		assertEquals("u1", user.getUid());
		// The static last-success listener is expected to fire before the instance's own.
		assertEquals(List.of("last ana@example.com", "auth u1 " + json), seen);
		// Both properties hold the very same event object.
		assertSame(bridge.authSuccessProperty().get(), AuthBridge.lastSuccessProperty().get());

		AuthSuccessEvent before = bridge.authSuccessProperty().get();
		// Bad JSON must leave the user and the event as they were and fire no listener, so seen
		// keeps 2 entries.
		bridge.onsignin("{not json");
		assertSame(user, UserAuth.getCurrentUser());
		assertSame(before, bridge.authSuccessProperty().get());
		assertEquals(2, seen.size());
	}

	@Test
	void signOutSuccessAndErrorArriveAsEvents() {
		AuthBridge bridge = new AuthBridge();
		UserAuth.setCurrentUser(new User());
		bridge.onsignout("true");
		assertTrue(bridge.signOutProperty().get().isSuccess());
		assertNull(UserAuth.getCurrentUser());

		UserAuth.setCurrentUser(new User());
		bridge.onsignout("false");
		assertFalse(bridge.signOutProperty().get().isSuccess());
		// A failed sign-out still clears the current user.
		assertNull(UserAuth.getCurrentUser());

		AuthSuccessEvent last = AuthBridge.lastSuccessProperty().get();
		bridge.success("Listo");
		assertEquals("Listo", bridge.authSuccessProperty().get().getMessage());
		// success() updates only the instance property; the static last-success event stays as it
		// was.
		assertSame(last, AuthBridge.lastSuccessProperty().get());

		bridge.error("auth/denied", "Acceso denegado");
		assertEquals("auth/denied", bridge.authErrorProperty().get().getErrorCode());
		assertEquals("Acceso denegado", bridge.authErrorProperty().get().getErrorMessage());
	}

}
