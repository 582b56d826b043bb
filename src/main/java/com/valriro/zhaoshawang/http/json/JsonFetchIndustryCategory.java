/*
 * Parses the industry category tree: a top-level data array of Data nodes, each holding Parent
 * nodes under its child key, which in turn hold Child leaves under their own child key. build
 * reads meta first, then the array, and runs from the JSONObject constructor, which prints and
 * swallows any exception, so a partly built tree can remain.
 */
package com.valriro.zhaoshawang.http.json;

import com.mdx.mobile.json.JsonData.JsonData;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class JsonFetchIndustryCategory extends JsonData {
	private static final long serialVersionUID = 1L;
	public Meta meta;
	public ArrayList<Data> datas = new ArrayList<Data>();

	public JsonFetchIndustryCategory() {
		super();
	}

	public JsonFetchIndustryCategory(JSONObject json) {
		try {
			build(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void build(JSONObject json) throws Exception {
		if (json == null)
			return;
		if (json.has("meta")) {
			JSONObject metaObj = json.getJSONObject("meta");
			if (metaObj != null) {
				this.meta = new Meta(metaObj);
			} else {
				meta = new Meta();
				meta.code = 0;
				meta.desc = "meta为空";
			}
		}
		if (json.has("data")) {
			getJsonArray(json, "data", Data.class, datas);
		}

	}

	public static class Data implements Serializable {
		private static final long serialVersionUID = 1L;
		public String id;
		public String name; // 大类
		public ArrayList<Parent> parents;

		public Data(JSONObject json) throws Exception {
			// The list is created before parsing so a node without a child key ends with an empty
			// list rather than null, and getJsonArray has a list to add into.
			parents = new ArrayList<JsonFetchIndustryCategory.Parent>();
			this.id = getJsonString(json, "id");
			this.name = getJsonString(json, "name");
			if (json.has("child"))
				getJsonArray(json, "child", Parent.class, this.parents);
		}
	}

	public static class Parent implements Serializable {
		private static final long serialVersionUID = 1L;
		public String id; // 大类下的分类id
		public String name; // 小类
		public String parentID;
		public ArrayList<Child> childs;

		public Parent(JSONObject json) throws Exception {
			// Same pattern one level down; here the child key holds leaf Child entries rather than
			// further Parent nodes.
			childs = new ArrayList<JsonFetchIndustryCategory.Child>();
			this.id = getJsonString(json, "id");
			this.name = getJsonString(json, "name");
			if (json.has("child"))
				getJsonArray(json, "child", Child.class, childs);
		}
	}

	public static class Child implements Serializable {

		private static final long serialVersionUID = 1L;
		public String id;
		public String name;

		/**
		 * Lets a Child be created outside JSON parsing, with id and name left null.
		 */
		public Child() {
			super();
		}

		public Child(JSONObject json) throws Exception {
			this.id = getJsonString(json, "id");
			this.name = getJsonString(json, "name");
		}
	}
}
