// Stand-in for the app's backend (see BackendServer): part of its small working replacement.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Trade: ads, sell news with their bundles, the bundle search and its conditions, projects. */
class TradeApi {

    static void register(Map<String, BackendServer.Endpoint> endpoints, final Store store) {
        endpoints.put("sysAd/getList.json", r -> Request.ok("", Store.array(store.table("ads"))));
        endpoints.put("news/sellList.json", r -> Request.ok("", r.page(newest(news(store, "news", "")))));
        endpoints.put("prProjectinfo/getList.json",
                r -> Request.ok("", r.page(newest(news(store, "projects", r.str("searchText"))))));
        endpoints.put("news/sellinfo.json", r -> {
            JsonObject news = store.find("news", "newsid", r.str("newsid"));
            if (news == null) {
                return Request.fail(0, "信息不存在");
            }
            JsonObject data = news.deepCopy();
            data.remove("mains");
            JsonArray mains = new JsonArray();
            for (JsonElement id : news.getAsJsonArray("mains")) {
                JsonObject main = store.find("mains", "mainid", id.getAsString());
                JsonObject item = new JsonObject();
                item.add("newsid", news.get("newsid"));
                item.add("mainid", main.get("mainid"));
                item.add("bundlenum", main.get("bundlenum"));
                mains.add(item);
            }
            data.add("sellMain", mains);
            return Request.ok("", data);
        });
        endpoints.put("selMain/getOne.json", r -> {
            JsonObject main = store.find("mains", "mainid", r.str("mainId"));
            if (main == null) {
                return Request.fail(0, "捆不存在");
            }
            JsonObject selmain = main.deepCopy();
            selmain.remove("bales");
            selmain.addProperty("maindepotname", depotName(store, main));
            JsonObject data = new JsonObject();
            data.add("selmain", selmain);
            data.add("bundle", main.has("bales") ? main.get("bales") : new JsonArray());
            return Request.ok("", data);
        });
        endpoints.put("que/condiction.json", r -> Request.ok("", store.conditions()));
        endpoints.put("viewSell/sellList.json", r -> Request.ok("", r.page(search(store, r))));
    }

    /** The news or projects whose title holds the text, each with its bundle numbers. */
    private static List<JsonObject> news(Store store, String table, String text) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject news : store.table(table)) {
            if (!Store.text(news, "newstitle").contains(text)) {
                continue;
            }
            JsonObject row = news.deepCopy();
            row.remove("mains");
            StringBuilder bundles = new StringBuilder();
            if (news.has("mains")) {
                for (JsonElement id : news.getAsJsonArray("mains")) {
                    bundles.append(bundles.length() > 0 ? "," : "")
                            .append(Store.text(store.find("mains", "mainid", id.getAsString()), "bundlenum"));
                }
            }
            row.addProperty("sellMain", bundles.toString());
            rows.add(row);
        }
        return rows;
    }

    private static List<JsonObject> newest(List<JsonObject> rows) {
        Collections.sort(rows, Comparator.comparingLong((JsonObject o) -> o.get("createtime").getAsLong()).reversed());
        return rows;
    }

    private static String depotName(Store store, JsonObject main) {
        return Store.text(store.find("depots", "depotid", Store.text(main, "depotid")), "depotname");
    }

    /** The bundles on sale that pass every filter the request gives, in the order it asks for. */
    static List<JsonObject> search(Store store, Request r) {
        Map<String, List<String>> areaPaths = new HashMap<String, List<String>>();
        paths(store.conditions().getAsJsonArray("areaTree"), new ArrayList<String>(), areaPaths);
        List<String> grades = Arrays.asList(r.str("grade").split(","));
        Double lat = r.decimal("lat");
        Double lng = r.decimal("lng");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject main : store.table("mains")) {
            JsonObject depot = store.find("depots", "depotid", Store.text(main, "depotid"));
            List<String> area = areaPaths.get(Store.text(depot, "areaid"));
            if (!Store.text(main, "bundlenum").contains(r.str("no"))
                    || (r.has("year") && !Store.text(main, "mainannual").equals(r.str("year")))
                    || (r.has("orginPlace") && !Store.text(main, "originpalceid").equals(r.str("orginPlace")))
                    || (r.has("strength") && !Store.text(main, "strength").equals(r.str("strength")))
                    || (r.has("grade") && !grades.contains(Store.text(main, "grade")))
                    || !inArea(r, "provinceId", area, 0) || !inArea(r, "cityId", area, 1)
                    || !inArea(r, "areaId", area, 2)
                    || !inRange(main, "mainstartingprice", r.decimal("minPrice"), r.decimal("maxPrice"))
                    || !inRange(main, "mainavglength", r.decimal("minLength"), r.decimal("maxLength"))
                    || !inRange(main, "mavalue", r.decimal("maValueMin"), r.decimal("maValueMax"))) {
                continue;
            }
            JsonObject row = new JsonObject();
            for (String field : new String[] { "mainid", "bundlenum", "bundlebatchnum", "mainweight",
                    "mainstartingprice", "sellstatus" }) {
                row.add(field, main.get(field));
            }
            row.add("bundlegrade", main.get("grade"));
            row.add("bundlelength", main.get("mainavglength"));
            row.add("screatetime", main.get("createtime"));
            row.addProperty("maindepotname", Store.text(depot, "depotname"));
            Integer distance = lat == null || lng == null ? null
                    : Store.distance(depot.get("depotlat"), depot.get("depotlng"), lat, lng);
            row.add("distance", distance == null ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(distance));
            rows.add(row);
        }
        String key = r.str("orderby").equals("1") ? "distance" : r.str("orderby").equals("2") ? "mainstartingprice"
                : "screatetime";
        Comparator<JsonObject> order = Comparator.comparingDouble(o -> o.get(key).isJsonNull()
                ? Double.MAX_VALUE : o.get(key).getAsDouble());
        Collections.sort(rows, r.str("desc_or_asc").equals("desc") || !r.has("orderby") ? order.reversed() : order);
        return rows;
    }

    private static boolean inArea(Request r, String param, List<String> path, int level) {
        return !r.has(param) || (path != null && path.size() > level && path.get(level).equals(r.str(param)));
    }

    private static boolean inRange(JsonObject row, String field, Double min, Double max) {
        double value = row.get(field).getAsDouble();
        return (min == null || value >= min) && (max == null || value <= max);
    }

    /** Each area's id with the ids from the top of the tree down to it. */
    private static void paths(JsonArray areas, List<String> above, Map<String, List<String>> into) {
        for (JsonElement element : areas) {
            JsonObject area = element.getAsJsonObject();
            List<String> path = new ArrayList<String>(above);
            path.add(Store.text(area, "areaId"));
            into.put(Store.text(area, "areaId"), path);
            if (area.get("children").isJsonArray()) {
                paths(area.getAsJsonArray("children"), path, into);
            }
        }
    }
}
