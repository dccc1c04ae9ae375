// Stand-in for the Facebook SDK's login session (not served by a registry): the session's states.
package com.facebook;

public enum SessionState {
	CREATED, OPENING, OPENED, CLOSED
}
