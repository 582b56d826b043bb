/*
 * Parses a search response in which 'data' is an object wrapping the result array under its own
 * 'data' key, plus an optional 'properties' object. It reuses datas, meta and Data from
 * JsonFetchWtbList. build replaces the inherited one, so the JSONObject constructor, which calls
 * build, runs this version. The properties strings are copied into fields, and hasProperties
 * records whether industryname, industryID and parentID all came back.
 */
package com.valriro.zhaoshawang.http.json;

import com.valriro.zhaoshawang.F;

import org.json.JSONObject;

public class JsonFetchWtbListForSearch extends JsonFetchWtbList {

	private static final long serialVersionUID = 1L;

	public String industryname;
	public String industryID;
	public String parentID;
	public String craft;
	public String branch;
	public String purpose;
	public String gloss;
	public String ratio;
	public String warehouse;
	public String areaID;
	/**
	 * Recomputed by every build that reaches the 'data' object; stays false when 'data' is absent.
	 */
	public boolean hasProperties=false;

	public JsonFetchWtbListForSearch() {
	}

	public JsonFetchWtbListForSearch(JSONObject object) {
		try {
			build(object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void build(JSONObject object) throws Exception {
		if (object != null) {
			if (object.has("meta")) {
				JSONObject metaJson = object.getJSONObject("meta");
				if (metaJson != null) {
					meta = new Meta(metaJson);
				} else {
					meta = new Meta();
					meta.code = 0;
					meta.desc = "meta为空";
				}
			}

			if (object.has("data")) {
				if (object != null) {
					JSONObject data = object.getJSONObject("data");
					if (data != null) {
						// The results are read before properties, so datas is already filled even
						// if 'properties' then fails to parse.
						this.getJsonArray(data, "data", Data.class, datas);
						if (data.has("properties"))
						{
							JSONObject properties = data.getJSONObject("properties");
							
							industryname = getJsonString(properties, "industryname");
							industryID = getJsonString(properties,"industryID");
							parentID = getJsonString(properties, "parentID");
							craft = getJsonString(properties, "craft");
							branch = getJsonString(properties,"branch");
							purpose = getJsonString(properties, "purpose");
							gloss = getJsonString(properties, "gloss");
							ratio = getJsonString(properties, "ratio");
							warehouse = getJsonString(properties,
									"warehouse");
							areaID = getJsonString(properties, "areaID");
							
							// True only when F.isEmpty is false for all three of industryname,
							// industryID and parentID; one such value, for example parentID,
							// failing the check makes it false even though the other seven fields
							// were read.
							if (!F.isEmpty(industryname)&&!F.isEmpty(industryID)&&!F.isEmpty(parentID))
							{
								hasProperties=true;
							}
							else
							{
								hasProperties=false;
							}
						}
						else
						{
							hasProperties=false;
						}
					}
				}
			}
		}
	}
}
