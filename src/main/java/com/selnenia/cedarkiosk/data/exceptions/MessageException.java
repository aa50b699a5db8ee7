/*
 * Carries the server's own refusal text as a DataException, thrown by ServerProxy when a reply
 * reports failure.
 */
package com.selnenia.cedarkiosk.data.exceptions;

import com.mon.reloaded.networking.exceptions.DataException;

public class MessageException extends DataException {

	private static final long serialVersionUID = -603998235415174701L;

	public MessageException(String message) {
		super(message);
	}

}
