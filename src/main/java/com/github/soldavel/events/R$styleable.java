/*
 * Holds named constant int arrays and cannot be instantiated. The position of each entry is fixed
 * by the order of its initializer.
 */
package com.github.soldavel.events;

public final class R$styleable {

	/**
	 * 私有构造函数
	 */
	private R$styleable() {
	}

	/**
	 * Has five entries, at indices 0 to 4.
	 */
	public static final int[] colorStateListItem = new int[]{ 
		16843173, 
		16843551, 
		16844359,
		2130968630,
		2130969278 
	};
	
	/**
	 * Has seven entries.
	 */
	public static final int[] fontFamily = new int[]{ 
		2130969147, 
		2130969148, 
		2130969149, 
		2130969150, 
		2130969151,
		2130969152, 
		2130969153 
	};
	
	/**
	 * Has ten entries, and Java accepts the trailing comma after the last one.
	 */
	public static final int[] fontFamilyFont = new int[]{ 
		16844082, 
		16844083, 
		16844095, 
		16844143, 
		16844144,
		2130969145, 
		2130969154, 
		2130969155, 
		2130969156, 
		2130969975,
	};
	
	/**
	 * Has twelve entries.
	 */
	public static final int[] gradientColor = new int[]{ 
		16843165, 
		16843166, 
		16843169, 
		16843170, 
		16843171,
		16843172,
		16843265,
		16843275, 
		16844048, 
		16844049,
		16844050,
		16844051, 
	};
	
	/**
	 * Has two entries.
	 */
	public static final int[] gradientColorItem = new int[]{ 
		16843173, 
		16844052, 
	};
	
	/**
	 * Has three entries.
	 */
	public static final int[] customAttrSet = new int[]{ 
		2130968816, 
		2130969203, 
		2130969204, 
	};
	
	/**
	 * Has three entries.
	 */
	public static final int[] extraCustomAttrSet = new int[]{ 
		2130968743, 
		2130968885, 
		2130969688, 
	};
}
