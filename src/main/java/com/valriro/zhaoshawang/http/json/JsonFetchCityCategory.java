/*
 * Parses the subscription region reply, whose data object maps group keys to groups. CityData
 * walks those keys and builds one CityIndex per key. Each CityIndex keeps its key as index, a
 * prefix, and a list of Children (id, name) read from its children array. Each level catches its
 * own build exceptions, so one failure cuts off only part of the tree.
 */
package com.valriro.zhaoshawang.http.json;

import com.mdx.mobile.json.JsonData.JsonData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class JsonFetchCityCategory extends JsonData {

	/**
		 * 订阅地区
		 */
		private static final long serialVersionUID = 1L;

	
		public Meta meta;
		public CityData cityData;

		public JsonFetchCityCategory() {
			super();
		}

		public JsonFetchCityCategory(JSONObject json) {
			super();
			try {
				build(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void build(JSONObject json) throws Exception {
			if (json != null) {
				if (json.has("meta")) {
					JSONObject childObj = json.getJSONObject("meta");
					if (childObj != null) {
						meta = new Meta(childObj);
					} else {
						// 为空时构造个object
						meta = new Meta();
						meta.code = 0;
						meta.desc = "meta为空";
					}
				}
				if (json.has("data")) {
					JSONObject childObj = json.getJSONObject("data");
					if (childObj != null) {
						
						// cityData stays null when data is absent, so callers must check it before
						// reading cityIndexs.
						cityData = new CityData(childObj);

					}

				}
			}
		}
	public static class CityIndex extends JsonData {

			private static final long serialVersionUID = 1L;

			public String prefix;
			
			public ArrayList<JsonFetchCityCategory.Children> childrens = new ArrayList<JsonFetchCityCategory.Children>();

			public String index;

			/**
			 * index is set before build, so it survives a failed build; because errors are caught
			 * here, CityData's loop goes on to the remaining groups.
			 */
			public CityIndex(String index, JSONObject json) {
				super();
				try {
					this.index = index;
					build(json);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void build(JSONObject json) throws Exception {
				// children is read only when prefix is present; a group without prefix keeps an
				// empty childrens list.
				if (json.has("prefix")) {
					this.prefix = getJsonString(json, "prefix");
					getJsonArray(json, "children", JsonFetchCityCategory.Children.class, childrens);

				}
			}
		}

	/**
	 * One city in a group, with id and name copied as strings.
	 */
	public static class Children implements Serializable {

		private static final long serialVersionUID = 1L;

		public String id;

		public String name;
		

		
		public Children(JSONObject json) throws Exception {
			id = getJsonString(json, "id");
			name = getJsonString(json, "name");

		}
	}
	
public static class CityData extends JsonData {
		
		private static final long serialVersionUID = 1L;
		
		/**
		 * Null until build runs, then replaced by a new list on each build, so rebuilding does not
		 * pile up groups.
		 */
		public List<JsonFetchCityCategory.CityIndex> cityIndexs;
		
		public CityData(JSONObject json) {
			super();
			try {
				build(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void build(JSONObject json) throws Exception {
			
			cityIndexs = new ArrayList<CityIndex>();
			// For {"A": {"prefix":"A","children":[...]}, "B": {...}} this gives two CityIndex
			// entries with index "A" and "B", in the order keys() yields them.
			Iterator<String> iterator = json.keys();
			while (iterator.hasNext()) {
			String index = iterator.next();
				
				if (json.has(index)) {
					// A group value that is not an object makes getJSONObject throw; CityData's
					// constructor catches it, so groups not yet reached are lost.
					JSONObject cityJSONObject = json.getJSONObject(index);
					CityIndex childObj = new CityIndex(index, cityJSONObject);
					cityIndexs.add(childObj);
				}
			}
		}
	}

}
