/*
 * Serializable industry entry that also holds its parent industry's id and name, plus a text match
 * against both names used for filtering.
 */
package com.valriro.zhaoshawang.http.bean;

import java.io.Serializable;

public class CategoreForSell  implements Serializable{
	private static final long serialVersionUID = 1L;
	//父行业id
	public String parentId;
	
	//父行业名
	public String parentName;
	
	//行业id
	public String id;
	
	//行业名
	public String name;

	public CategoreForSell(String parentId, String parentName, String id,
			String name) {
		super();
		this.parentId = parentId;
		this.parentName = parentName;
		this.id = id;
		this.name = name;
	}
	
	/**
	 * Matches against "parentName--name", so a search such as "线--棉" on parent "纱线" and child "棉纱"
	 * spans both names; a null argument throws NullPointerException.
	 */
	public boolean isContain(String nameString){
		String tempString = String.format("%s--%s", parentName, name);
		return tempString.contains(nameString);
	}

}
