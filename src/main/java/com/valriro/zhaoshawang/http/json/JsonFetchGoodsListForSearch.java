/*
 * Parses a goods search response: the goods array sits one level down under data.data, and an
 * optional data.properties object supplies category and filter strings. Parsing runs from the
 * JSONObject constructor, which prints and swallows any exception, so whatever fields were set
 * before a failure keep their values. hasProperties is the flag that says whether the category
 * triple was fully present.
 */
package com.valriro.zhaoshawang.http.json;

import com.valriro.zhaoshawang.F;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonFetchGoodsListForSearch extends JsonFetchGoodsList {
	private static final long serialVersionUID = 1L;
	/**
	 * Only true when properties is an object and industryname, industryID and parentID are all
	 * non-empty per F.isEmpty; the other filter fields may still be filled when it is false.
	 */
	public boolean hasProperties = false; // properties 中分类信息是否完整
	public String industryname; // prop
	public String industryID; // prop
	public String parentID; // prop

	public String craft; // 工艺
	public String branch; // 部系
	public String purpose; // 用途
	public String gloss; // 光泽
	public String ratio; // 规格
	public String warehouse; // 仓库
	public String areaID; // 地区id

	public JsonFetchGoodsListForSearch() {
		super();
	}

	public JsonFetchGoodsListForSearch(JSONObject json) {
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
			JSONObject dataOBj = json.getJSONObject("data");
			if (dataOBj == null)
				return;
			// The goods array is read before the properties check, so the early returns below
			// never drop the parsed list.
			getJsonArray(dataOBj, "data", Data.class, datas);

			// properties 为数组时视为没有属性
			if (!dataOBj.has("properties")
					|| (dataOBj.get("properties") instanceof JSONArray)) {
				hasProperties = false;
				return;
			}

			JSONObject prop = dataOBj.getJSONObject("properties");
			industryname = getJsonString(prop, "industryname");
			industryID = getJsonString(prop, "industryID");
			parentID = getJsonString(prop, "parentID");

			craft = getJsonString(prop, "craft");
			branch = getJsonString(prop, "branch");
			purpose = getJsonString(prop, "purpose");
			gloss = getJsonString(prop, "gloss");
			ratio = getJsonString(prop, "ratio");
			warehouse = getJsonString(prop, "warehouse");
			areaID = getJsonString(prop, "areaID");

			// For example, a properties object with industryname and industryID but an empty
			// parentID still yields hasProperties false, even though craft, gloss and the rest
			// were already copied above.
			if (F.isEmpty(industryname) || F.isEmpty(industryID)
					|| F.isEmpty(parentID)) {
				hasProperties = false;
				return;
			}

			hasProperties = true;

		}

	}

}
