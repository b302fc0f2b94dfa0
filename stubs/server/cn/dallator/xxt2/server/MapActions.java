// The replacement server's actions for school districts and their schools on the map hosts, and the school
// bus notices on the bus host (seed key "map").
package cn.dallator.xxt2.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class MapActions {

	/** The school fields that the map's SchoolGeo and the search and detail Schoolinfo read. */
	private static final String[] GEO = {"Schoolname", "Schoolid", "Pic", "Latitude", "Longitude"};
	private static final String[] INFO = {"Schoolname", "Schoolid", "Longitude", "Latitude", "Pic", "Address", "Info",
			"Phone", "Kind", "LastYearScore"};

	static void register(final StubServer server) {
		final JsonObject map = server.store.data.getAsJsonObject("map");
		server.on("getcityarea", r -> {
			JsonArray list = new JsonArray();
			for (JsonElement e : map.getAsJsonArray("areas")) {
				JsonObject area = e.getAsJsonObject();
				JsonObject o = copy(area, "Areaid", "Areaname", "Longitude", "Latitude");
				int primary = 0, middle = 0;
				for (JsonObject s : schools(map, area.get("Areaid").getAsString())) {
					if ("2".equals(s.get("Kind").getAsString())) {
						primary++;
					} else {
						middle++;
					}
				}
				o.addProperty("Primaryschool", String.valueOf(primary));
				o.addProperty("Middleschool", String.valueOf(middle));
				list.add(o);
			}
			JsonObject o = StubServer.ok();
			o.add("Arealist", list);
			return o;
		});
		server.on("getsingareamappoint", r -> {
			JsonObject o = StubServer.ok();
			o.add("Mappoint", mappoints(map, r.get("Areaid")));
			return o;
		});
		server.on("getschoollistinsingarea", r -> {
			JsonArray list = new JsonArray();
			for (JsonObject s : schools(map, r.get("Areaid"))) {
				if (s.get("Kind").getAsString().equals(r.get("Schoolkind"))) {
					list.add(copy(s, GEO));
				}
			}
			JsonObject o = StubServer.ok();
			o.add("Areakindschool", list);
			o.add("Areakindmappoint", mappoints(map, r.get("Areaid")));
			return o;
		});
		server.on("searchsnameinsingarea", r -> {
			String key = r.get("Sname") == null ? "" : r.get("Sname");
			JsonArray list = new JsonArray();
			for (JsonObject s : schools(map, r.get("Areaid"))) {
				if (s.get("Schoolname").getAsString().contains(key) || s.get("Address").getAsString().contains(key)) {
					list.add(copy(s, INFO));
				}
			}
			JsonObject o = StubServer.ok();
			o.add("Areasearchschool", list);
			return o;
		});
		server.on("getschoolinfo", r -> {
			JsonObject school = find(map.getAsJsonArray("schools"), "Schoolid", r.get("Sid"));
			if (school == null) {
				return StubServer.result(-1, "没有该学校");
			}
			JsonObject o = StubServer.ok();
			o.add("Schoolinfo", copy(school, INFO));
			return o;
		});
		server.on("getmappointschool", r -> {
			JsonArray list = new JsonArray();
			for (JsonElement e : map.getAsJsonArray("schools")) {
				JsonObject s = e.getAsJsonObject();
				if (s.get("Mappointid").getAsString().equals(r.get("Mappointid"))) {
					JsonObject item = new JsonObject();
					item.add("Type", s.get("Kind"));
					item.add("School", copy(s, "Schoolname", "Info", "Pic"));
					list.add(item);
				}
			}
			JsonObject o = StubServer.ok();
			o.add("Mappointschool", list);
			return o;
		});
		// The bus host: a plain GET whose body is the bus's notices, each quoted, joined by ","; empty for none.
		server.on("/api/SchoolBusInfo", r -> {
			JsonObject bus = find(map.getAsJsonArray("buses"), "VehicleNo", r.get("VehicleNo"));
			StringBuilder body = new StringBuilder();
			if (bus != null) {
				for (JsonElement n : bus.getAsJsonArray("Notices")) {
					body.append(body.length() > 0 ? "," : "").append('"').append(n.getAsString()).append('"');
				}
			}
			return body.toString();
		});
	}

	/** The schools of an area. */
	private static List<JsonObject> schools(JsonObject map, String areaId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : map.getAsJsonArray("schools")) {
			if (e.getAsJsonObject().get("Areaid").getAsString().equals(areaId)) {
				list.add(e.getAsJsonObject());
			}
		}
		return list;
	}

	/** The outlines of an area's school districts; none for an unknown area. */
	private static JsonArray mappoints(JsonObject map, String areaId) {
		JsonObject area = find(map.getAsJsonArray("areas"), "Areaid", areaId);
		return area == null ? new JsonArray() : area.getAsJsonArray("Mappoint").deepCopy();
	}

	private static JsonObject find(JsonArray list, String field, String value) {
		for (JsonElement e : list) {
			if (value != null && value.equals(e.getAsJsonObject().get(field).getAsString())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject copy(JsonObject from, String... fields) {
		JsonObject o = new JsonObject();
		for (String f : fields) {
			o.add(f, from.get(f));
		}
		return o;
	}
}
