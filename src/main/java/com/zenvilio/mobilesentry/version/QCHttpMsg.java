/*
 * Mutable carrier shared by sender and parser for one exchange: request, response and error text
 * plus a success flag. Success starts true and stays true unless a step records a failure.
 */
package com.zenvilio.mobilesentry.version;

public class QCHttpMsg {
	
	private boolean _success = true;
	private String _error="";
	private String _reqString="";
	private String _respString="";

	public boolean getSuccess() {
		return _success;
	}

	public String getError() {
		return _error;
	}

	public String getReqString() {
		return _reqString;
	}

	public String getRespString() {
		return _respString;
	}

	public void setSuccess(boolean value) {
		_success = value;
	}

	public void setError(String value) {
		_error = value;
	}

	public void setReqString(String value) {
		_reqString = value;
	}

	public void setRespString(String value) {
		_respString = value;
	}

}
