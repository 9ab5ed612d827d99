/*
 * Stand-in for the platform SDK's result callback (com.valnorix.ucsdk.util.IKXResultObserver),
 * with the members that the game implements. Each result is "first-field:tag".
 */
package com.valnorix.ucsdk.util;

public interface IKXResultObserver
{
	void startsResult(String result);

	void loginResult(String result);

	void logoutResult(String result);

	void addroleResult(String result);
}
