/*
 * Each constant borrows its code and text from NanoHTTPD's Status constant of the same name, so a
 * name with no match there throws on use.
 */
package unnamed;

import fi.iki.elonen.NanoHTTPD.Response.IStatus;
import fi.iki.elonen.NanoHTTPD.Response.Status;

/**
 * The statuses the actions answer with; codes and texts are NanoHTTPD's.
 */
public enum HttpStatus implements IStatus {
	OK, PARTIAL_CONTENT, BAD_REQUEST, NOT_FOUND, RANGE_NOT_SATISFIABLE, INTERNAL_ERROR;

	@Override
	public String getDescription() {
		return Status.valueOf(name()).getDescription();
	}

	@Override
	public int getRequestStatus() {
		return Status.valueOf(name()).getRequestStatus();
	}
}
