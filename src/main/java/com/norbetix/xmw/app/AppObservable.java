/*
 * Plain Observable subclass that adds nothing beyond the inherited observer methods.
 */
package com.norbetix.xmw.app;

import java.util.Observable;

public class AppObservable extends Observable
{
	public AppObservable()
	{

	}
}
