/*
 * Checks how JsonFetchWtbList reads a reply: the meta code, the data list, and what absent, null
 * or empty fields become. Absent or null strings read as null, an empty status reads as 0, a
 * numeric id reads as a string, and a status that is not a number ends the list while keeping the
 * items read before it.
 */
package com.valriro.zhaoshawang;

import com.valriro.zhaoshawang.http.json.JsonFetchWtbList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules the reply parsers rest on (JsonData): missing, null and empty values, and a broken item. */
@RunWith(RobolectricTestRunner.class)
public class ParsingTest {

	@Test
	public void missingNullAndEmptyValuesReadAsNullAndZero() throws Exception {
		JsonFetchWtbList list = new JsonFetchWtbList(new JSONObject(
				"{\"meta\":{\"code\":200,\"desc\":\"ok\"},\"data\":[{\"id\":\"1\",\"status\":\"\",\"branch\":null},{\"id\":2,\"status\":\"3\"}]}"));
		assertEquals(200, list.meta.code);
		assertEquals(2, list.datas.size());
		assertNull(list.datas.get(0).branch);
		assertNull(list.datas.get(0).craft);
		assertEquals(0, list.datas.get(0).status);
		assertEquals("2", list.datas.get(1).id);
		assertEquals(3, list.datas.get(1).status);
	}

	@Test
	public void aBrokenItemStopsTheListAfterTheItemsBuiltSoFar() throws Exception {
		JsonFetchWtbList list = new JsonFetchWtbList(new JSONObject(
				"{\"meta\":{\"code\":200,\"desc\":\"ok\"},\"data\":[{\"id\":\"1\",\"status\":1},{\"id\":\"2\",\"status\":\"x\"},{\"id\":\"3\"}]}"));
		assertEquals(200, list.meta.code);
		// Only the first item survives, while meta is still read.
		assertEquals(1, list.datas.size());
		assertEquals("1", list.datas.get(0).id);
	}
}
