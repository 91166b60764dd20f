/*
 * Adapts java.util.Observer so that any notification calls ontifyDownloadDataChange and ignores
 * the observable and data arguments.
 */
package com.obdeno.iddgame.mkt.download.xutils;

import java.util.Observable;
import java.util.Observer;

public abstract class Watcher implements Observer
{

	@Override
	public void update(Observable observable, Object data)
	{
		ontifyDownloadDataChange();
	}

	public abstract void ontifyDownloadDataChange();

}
