/*
 * Single-method callback interface for triggering a refresh.
 */
package com.galvatro.android53kf.revision.pulltorefersh;

/**
 *
 *	刷新监听器
 */
public interface OnRefreshListener {
	public void onRefresh();
}
