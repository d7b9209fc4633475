package com.galvatro.android53kf.revision.pulltorefersh;

/**
 * 实现该接口的视图可进行下拉刷新和上滑刷新操作
 */
public interface Pullable {
	/**
	 * 判断是否可以下拉，如果不需要下拉功能可以直接return false
	 */
	boolean canPullDown();

	/**
	 * 判断是否可以上滑动，如果不需要上滑功能可以直接return false
	 */
	boolean canPullUp();
}
