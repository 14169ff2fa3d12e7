/*
 * Holds no members and cannot be instantiated through its constructor.
 */
package com.github.soldavel.events;

public final class R$integer {

	/**
	 * 私有构造函数
	 */
	private R$integer() {
	}
}
