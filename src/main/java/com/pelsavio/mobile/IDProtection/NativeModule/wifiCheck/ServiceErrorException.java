/*
 * Checked exception carrying an error code and, for HTTP failures, the response status code;
 * statusCode stays -1 when not given.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.wifiCheck;

public class ServiceErrorException extends Exception {

	private static final long serialVersionUID = 8124659478038144570L;

	private int errno;
	private int statusCode = -1;

	public ServiceErrorException (int errno){
		this.errno = errno;

	}

	public ServiceErrorException (int errno, int statusCode){
		this.errno = errno;
		this.statusCode = statusCode;
	}

	int getErrno(){
		return errno;
	}

}
