/*
 * Stand-in for the platform SDK's billing callback (com.valnorix.ucsdk.util.IKXPayObserver), with
 * the members that the game implements. Each result is "first-field:tag".
 */
package com.valnorix.ucsdk.util;

public interface IKXPayObserver
{
	void iospayResult(String result);

	void billingResult(String result);
}
