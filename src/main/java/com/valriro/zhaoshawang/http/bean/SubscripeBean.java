/*
 * Serializable subscription entry with an id, a name that defaults to empty, and a child category
 * list that starts empty rather than null.
 */
package com.valriro.zhaoshawang.http.bean;

import com.valriro.zhaoshawang.http.json.JsonFetchIndustryCategory;

import java.io.Serializable;
import java.util.ArrayList;

public class SubscripeBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;

	public String name = "";

	public ArrayList<JsonFetchIndustryCategory.Child> childs = new ArrayList<JsonFetchIndustryCategory.Child>();

}
