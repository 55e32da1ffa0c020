/*
 * Wrapper pairing a boolean result, J_return, with an ApkBean payload, J_data.
 */
package com.solmelix.bean;

public class RequestJSON {
	public boolean J_return;
	public ApkBean J_data;
}
