// Stand-in for the app's backend (see BackendServer): part of its small working replacement.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** The message board (pick-up requests and logistics notices) and the users' system messages. */
class MessageApi {

    private static final String[] EDITABLE = { "mesdepotname", "factoryname", "mesdistance", "messhipmentsnum",
            "mescantacts", "mesphonenum", "mesdesc" };

    static void register(Map<String, BackendServer.Endpoint> endpoints, final Store store) {
        endpoints.put("MesMessage/getMessageList.json", r -> Request.ok("", r.page(board(store, r, null))));
        endpoints.put("MesMessage/auth/getMessageList.json", r -> Request.ok("", r.page(board(store, r, r.user()))));
        endpoints.put("MesMessage/auth/saveMesMessage.json", r -> {
            if (Store.text(r.user(), "useriscert").equals("3")) {
                return Request.fail(501, "审核未通过，不能提货留言");
            }
            JsonObject message = new JsonObject();
            message.addProperty("messageid", store.nextId("messages", "messageid"));
            message.add("uid", r.user().get("uid"));
            message.addProperty("mestype", "1");
            message.addProperty("depotid", r.integer("DepotId", 0));
            message.addProperty("mesdepotname", r.str("DepotName"));
            message.addProperty("factoryname", r.str("factoryName"));
            message.addProperty("mesdistance", r.str("Distance"));
            message.addProperty("messhipmentsnum", r.str("ShipmentsNum"));
            message.addProperty("mescantacts", r.str("Cantacts"));
            message.addProperty("mesphonenum", r.str("PhoneNum"));
            message.addProperty("mesdesc", r.str("Desc"));
            message.add("mesroute", JsonNull.INSTANCE);
            try {
                message.addProperty("mesdeliverytme",
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(r.str("mesDeliveryTme")).getTime());
            } catch (ParseException e) {
                return Request.fail(0, "提货时间有误");
            }
            message.addProperty("createtime", System.currentTimeMillis());
            store.table("messages").add(message);
            return Request.ok("提交成功", JsonNull.INSTANCE);
        });
        endpoints.put("MesMessage/editMessage.json", r -> {
            JsonObject user = r.user();
            JsonObject message = store.find("messages", "messageid", r.str("messageid"));
            if (user == null) {
                return Request.expired();
            }
            if (message == null || !Store.text(message, "uid").equals(Store.text(user, "uid"))) {
                return Request.fail(0, "信息不存在");
            }
            for (String field : EDITABLE) {
                message.addProperty(field, r.str(field));
            }
            message.addProperty("mesdeliverytme", Long.parseLong(r.str("timestamp")));
            return Request.ok("编辑成功", JsonNull.INSTANCE);
        });
        endpoints.put("MesMessage/delMessage.json", r -> {
            JsonObject message = store.find("messages", "messageid", r.str("messageId"));
            if (message == null) {
                return Request.fail(0, "信息不存在");
            }
            store.table("messages").remove(message);
            return Request.ok("删除成功", JsonNull.INSTANCE);
        });
        endpoints.put("sysmsg/auth/usermsg.json", r -> {
            JsonObject data = new JsonObject();
            data.add("msglst", r.page(sysmsgs(store, r.user())));
            return Request.ok("", data);
        });
        endpoints.put("sysmsg/auth/markAsRead.json", r -> {
            JsonArray ids = JsonParser.parseString(r.has("msgid") ? r.str("msgid") : "[]").getAsJsonArray();
            for (JsonObject msg : sysmsgs(store, r.user())) {
                for (JsonElement id : ids) {
                    if (Store.text(msg, "msgid").equals(id.getAsString())) {
                        msg.addProperty("msgstatus", "1");
                    }
                }
            }
            return Request.ok("", JsonNull.INSTANCE);
        });
        endpoints.put("sysMsg/getMsgList.json", r -> r.user() == null
                ? Request.expired()
                : Request.ok("", r.page(sysmsgs(store, r.user()))));
    }

    /** The messages of mesType ("" all), or of the user only, newest first. */
    private static List<JsonObject> board(Store store, Request r, JsonObject owner) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject message : store.table("messages")) {
            if ((!r.has("mesType") || Store.text(message, "mestype").equals(r.str("mesType")))
                    && (owner == null || Store.text(message, "uid").equals(Store.text(owner, "uid")))) {
                rows.add(message);
            }
        }
        return newest(rows, "createtime");
    }

    private static List<JsonObject> sysmsgs(Store store, JsonObject user) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject msg : store.table("sysmsgs")) {
            if (Store.text(msg, "uid").equals(Store.text(user, "uid"))) {
                rows.add(msg);
            }
        }
        return newest(rows, "msgtime");
    }

    private static List<JsonObject> newest(List<JsonObject> rows, String field) {
        Collections.sort(rows, Comparator.comparingLong((JsonObject o) -> o.get(field).getAsLong()).reversed());
        return rows;
    }
}
