/*
 * Base class for the map module's DAOs. It holds the Android Context and the MapHelper that
 * subclasses take their ORM DAOs from. The no-arg constructor leaves both fields null until the
 * setters are called.
 */
package cn.dallator.xxt2.module.map.dao;

import android.content.Context;

import cn.dallator.xxt2.module.map.helper.MapHelper;

public abstract class AbstractDao {

	private Context context;
	private MapHelper dHelper;

	public AbstractDao() {
		super();
	}

	public AbstractDao(Context context, MapHelper dHelper) {
		this.context = context;
		this.dHelper = dHelper;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public MapHelper getdHelper() {
		return dHelper;
	}

	public void setdHelper(MapHelper dHelper) {
		this.dHelper = dHelper;
	}

}
