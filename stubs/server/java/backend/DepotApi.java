// Stand-in for the app's backend (see BackendServer): part of its small working replacement.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** Depots: the lists (all, by area, destinations, collected), distances, collecting and comments. */
class DepotApi {

    static void register(Map<String, BackendServer.Endpoint> endpoints, final Store store) {
        BackendServer.Endpoint list = r -> Request.ok("", r.page(depots(store, r, false)));
        endpoints.put("depotinfo/depotlist.json", list);
        endpoints.put("depotinfo/auth/depotilist.json", list);
        endpoints.put("depotinfo/auth/mydepotilist.json", r -> Request.ok("", r.page(depots(store, r, true))));
        endpoints.put("depotinfo/auth/distance.json", r -> {
            JsonObject user = r.user();
            JsonObject depot = store.find("depots", "depotid", r.str("depotid"));
            Integer distance = depot == null ? null : Store.distance(user.get("userlat"), user.get("userlng"),
                    depot.get("depotlat").getAsDouble(), depot.get("depotlng").getAsDouble());
            return distance == null ? Request.fail(0, "请先设置工厂位置") : Request.ok("", new JsonPrimitive(distance));
        });
        endpoints.put("mbcollect/auth/collect.json", r -> {
            if (collect(store, r.user(), r.str("DepotId")) != null) {
                return Request.fail(0, "已收藏");
            }
            JsonObject row = new JsonObject();
            row.add("uid", r.user().get("uid"));
            row.addProperty("depotid", r.integer("DepotId", 0));
            store.table("collects").add(row);
            return Request.ok("收藏成功", JsonNull.INSTANCE);
        });
        endpoints.put("mbcollect/auth/celcollect.json", r -> {
            JsonObject row = collect(store, r.user(), r.str("DepotId"));
            if (row == null) {
                return Request.fail(0, "未收藏");
            }
            store.table("collects").remove(row);
            return Request.ok("已取消收藏", JsonNull.INSTANCE);
        });
        endpoints.put("decomment/commentlist.json", r -> {
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject comment : comments(store, "depotid", r.str("DepotId"))) {
                JsonObject user = store.find("users", "uid", Store.text(comment, "uid"));
                JsonObject row = comment.deepCopy();
                row.add("userid", comment.get("uid"));
                row.add("username", user.get("username"));
                row.addProperty("usernick", nick(user));
                row.add("userpic", user.get("userpic"));
                row.addProperty("timegap", gap(System.currentTimeMillis() - comment.get("commenttime").getAsLong()));
                rows.add(row);
            }
            return Request.ok("", r.page(rows));
        });
        endpoints.put("decomment/auth/savedecomment.json", r -> {
            if (!r.has("comment")) {
                return Request.fail(0, "评论内容不能为空");
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("commentid", store.nextId("comments", "commentid"));
            comment.addProperty("depotid", r.integer("DepotId", 0));
            comment.add("uid", r.user().get("uid"));
            comment.addProperty("commentcontent", r.str("comment"));
            comment.addProperty("commenttime", System.currentTimeMillis());
            store.table("comments").add(comment);
            return Request.ok("发表成功", JsonNull.INSTANCE);
        });
        endpoints.put("decomment/auth/usercomment.json", r -> {
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject comment : comments(store, "uid", Store.text(r.user(), "uid"))) {
                JsonObject row = comment.deepCopy();
                row.addProperty("depotname",
                        Store.text(store.find("depots", "depotid", Store.text(comment, "depotid")), "depotname"));
                rows.add(row);
            }
            return Request.ok("", r.page(rows));
        });
        endpoints.put("decomment/auth/delcomment.json", r -> {
            JsonObject comment = store.find("comments", "commentid", r.str("commentid"));
            if (comment == null || !Store.text(comment, "uid").equals(Store.text(r.user(), "uid"))) {
                return Request.fail(0, "评论不存在");
            }
            store.table("comments").remove(comment);
            return Request.ok("删除成功", JsonNull.INSTANCE);
        });
    }

    /**
     * The depots of the list asked for (type -2 all, 1 those in areaId, 2 the destinations; or the
     * user's collected ones), each with its comment count, the user's marks and the distance from
     * lat/lng, nearest first when that is known.
     */
    private static List<JsonObject> depots(Store store, Request r, boolean collectedOnly) {
        JsonObject user = r.user();
        Double lat = r.decimal("lat");
        Double lng = r.decimal("lng");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject depot : store.table("depots")) {
            String id = Store.text(depot, "depotid");
            boolean collected = user != null && collect(store, user, id) != null;
            if ((collectedOnly && !collected)
                    || (!collectedOnly && r.str("type").equals("1") && !within(store, depot, r.str("areaId")))
                    || (!collectedOnly && r.str("type").equals("2") && !Store.text(depot, "depottype").equals("2"))) {
                continue;
            }
            JsonObject row = depot.deepCopy();
            List<JsonObject> comments = comments(store, "depotid", id);
            boolean commented = false;
            for (JsonObject comment : comments) {
                commented |= user != null && Store.text(comment, "uid").equals(Store.text(user, "uid"));
            }
            row.addProperty("commemtnum", comments.size());
            row.addProperty("iscollect", collected ? 1 : 0);
            row.addProperty("iscomment", commented ? 1 : 0);
            Integer distance = lat == null || lng == null ? null
                    : Store.distance(depot.get("depotlat"), depot.get("depotlng"), lat, lng);
            row.add("distance", distance == null ? JsonNull.INSTANCE : new JsonPrimitive(distance));
            rows.add(row);
        }
        Collections.sort(rows, Comparator.comparingDouble(o -> o.get("distance").isJsonNull()
                ? Double.MAX_VALUE : o.get("distance").getAsDouble()));
        return rows;
    }

    /** Whether the depot lies in the area or in one of the areas under it. */
    private static boolean within(Store store, JsonObject depot, String areaId) {
        return contains(store.conditions().getAsJsonArray("areaTree"), areaId, Store.text(depot, "areaid"), false);
    }

    private static boolean contains(JsonArray areas, String areaId, String target, boolean inside) {
        for (JsonElement element : areas) {
            JsonObject area = element.getAsJsonObject();
            boolean here = inside || Store.text(area, "areaId").equals(areaId);
            if (here && Store.text(area, "areaId").equals(target)) {
                return true;
            }
            if (area.get("children").isJsonArray() && contains(area.getAsJsonArray("children"), areaId, target, here)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject collect(Store store, JsonObject user, String depotId) {
        for (JsonObject row : store.table("collects")) {
            if (Store.text(row, "uid").equals(Store.text(user, "uid")) && Store.text(row, "depotid").equals(depotId)) {
                return row;
            }
        }
        return null;
    }

    /** The comments whose field has the value, newest first. */
    private static List<JsonObject> comments(Store store, String field, String value) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject comment : store.table("comments")) {
            if (Store.text(comment, field).equals(value)) {
                rows.add(comment);
            }
        }
        Collections.sort(rows, Comparator.comparingLong((JsonObject o) -> o.get("commenttime").getAsLong()).reversed());
        return rows;
    }

    /** The name other users see: the user's name, or the phone with its middle hidden. */
    static String nick(JsonObject user) {
        String name = Store.text(user, "username");
        String phone = Store.text(user, "usermobile");
        return !name.isEmpty() ? name : phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /** How long ago, in words: 刚刚, n分钟前, n小时前, n天前. */
    static String gap(long millis) {
        long minutes = millis / 60000;
        if (minutes < 1) {
            return "刚刚";
        }
        if (minutes < 60) {
            return minutes + "分钟前";
        }
        return minutes < 1440 ? minutes / 60 + "小时前" : minutes / 1440 + "天前";
    }
}
