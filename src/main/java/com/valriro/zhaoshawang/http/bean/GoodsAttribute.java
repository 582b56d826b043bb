/*
 * Serializable goods attribute that pairs a key with its display name, both set through the
 * constructor.
 */
package com.valriro.zhaoshawang.http.bean;

import java.io.Serializable;

public class GoodsAttribute implements Serializable{
	/**
	 * 商品属性
	 */
	private static final long serialVersionUID = 1L;
	
	public String key;
	
	public String name;

	public GoodsAttribute(String key, String name) {
		super();
		this.key = key;
		this.name = name;
	}
	

}
