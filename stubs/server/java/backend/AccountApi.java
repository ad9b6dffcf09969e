// Stand-in for the app's backend (see BackendServer): part of its small working replacement.
package backend;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

/** Accounts: codes, registration, login (also with an open id), profile and passwords. */
class AccountApi {

    static void register(Map<String, BackendServer.Endpoint> endpoints, final Store store) {
        endpoints.put("mbuser/login.json", r -> {
            JsonObject user = store.find("users", "usermobile", r.str("phoneNum"));
            if (user == null || !Store.text(user, "password").equals(r.str("password"))) {
                return Request.fail(0, "用户名或密码错误");
            }
            JsonObject data = new JsonObject();
            data.add("uid", user.get("uid"));
            data.addProperty("token", store.login(user));
            return Request.ok("登录成功", data);
        });
        endpoints.put("mbuser/auth/userinfoEx.json", r -> Request.ok("", profile(store, r.user())));
        endpoints.put("mbUser/getUserInfo.json", r -> {
            JsonObject user = r.user();
            if (user == null) {
                return Request.expired();
            }
            JsonObject data = profile(store, user);
            data.add("userid", user.get("uid"));
            data.addProperty("usernick", Store.text(user, "usermobile"));
            return Request.ok("", data);
        });
        endpoints.put("mbUserPer/getCode.json", r -> {
            String phone = r.str("phoneNum");
            boolean registered = store.find("users", "usermobile", phone) != null;
            if (r.str("forwhat").equals("1") && registered) {
                return Request.fail(0, "该手机号已注册");
            }
            if (r.str("forwhat").equals("2") && !registered) {
                return Request.fail(0, "该手机号未注册");
            }
            store.newCode(phone, r.str("forwhat"));
            return Request.ok("验证码已发送", JsonNull.INSTANCE);
        });
        endpoints.put("mbUserPer/checkCode.json", r -> {
            if (!r.has("userOpenId")) {
                return codeMatches(store, r.str("phoneNum"), "1", r.str("code"))
                        ? Request.ok("验证通过", JsonNull.INSTANCE) : Request.fail(0, "验证码错误");
            }
            // registering with an open id: the new account is bound to it and logged in
            String phone = r.str("userMobile");
            if (!codeMatches(store, phone, "1", r.str("code"))) {
                return Request.fail(0, "验证码错误");
            }
            if (store.find("users", "usermobile", phone) != null) {
                return Request.fail(0, "该手机号已注册");
            }
            JsonObject user = newUser(store, phone, r.str("userPass"));
            JsonObject open = new JsonObject();
            open.addProperty("type", r.str("userOpenType"));
            open.addProperty("openid", r.str("userOpenId"));
            open.add("uid", user.get("uid"));
            store.table("openids").add(open);
            return Request.ok("注册成功", new JsonPrimitive(store.login(user)));
        });
        endpoints.put("mbuser/regSetPassword.json", r -> {
            String phone = r.str("phoneNum");
            if (!codeMatches(store, phone, "1", r.str("userCode"))) {
                return Request.fail(0, "验证码错误");
            }
            if (store.find("users", "usermobile", phone) != null) {
                return Request.fail(0, "该手机号已注册");
            }
            newUser(store, phone, r.str("password"));
            return Request.ok("注册成功", JsonNull.INSTANCE);
        });
        endpoints.put("mbUser/loginByOpenNew.json", r -> {
            for (JsonObject open : store.table("openids")) {
                if (Store.text(open, "type").equals(r.str("userOpenType"))
                        && Store.text(open, "openid").equals(r.str("userOpenId"))) {
                    JsonObject user = store.find("users", "uid", Store.text(open, "uid"));
                    return Request.ok("登录成功", new JsonPrimitive(store.login(user)));
                }
            }
            return Request.fail(2, "请绑定手机号");
        });
        endpoints.put("mbuser/forgotPassword.json", r -> {
            JsonObject user = store.find("users", "usermobile", r.str("phoneNum"));
            if (user == null || !codeMatches(store, r.str("phoneNum"), "2", r.str("userCode"))) {
                return Request.fail(0, "验证码错误");
            }
            user.addProperty("password", r.str("password"));
            store.logoutAll(user);
            return Request.ok("修改成功", JsonNull.INSTANCE);
        });
        endpoints.put("mbUser/changePass.json", r -> {
            JsonObject user = r.user();
            if (user == null) {
                return Request.expired();
            }
            if (!Store.text(user, "password").equals(r.str("userPass"))) {
                return Request.fail(0, "原密码错误");
            }
            user.addProperty("password", r.str("newPass"));
            store.logoutAll(user);
            return Request.ok("修改成功", JsonNull.INSTANCE);
        });
        endpoints.put("mbuser/auth/updateUserInfo.json", r -> {
            JsonObject user = r.user();
            user.addProperty("username", r.str("username"));
            user.add("userlat", r.has("userlat") ? new JsonPrimitive(r.decimal("userlat")) : JsonNull.INSTANCE);
            user.add("userlng", r.has("userlng") ? new JsonPrimitive(r.decimal("userlng")) : JsonNull.INSTANCE);
            user.addProperty("useraddress", r.str("useraddress"));
            user.addProperty("useriscert", 2);
            return Request.ok("资料已保存，等待审核", profile(store, user));
        });
    }

    private static boolean codeMatches(Store store, String phone, String forwhat, String code) {
        return !code.isEmpty() && code.equals(store.code(phone, forwhat));
    }

    private static JsonObject newUser(Store store, String phone, String password) {
        JsonObject user = new JsonObject();
        user.addProperty("uid", store.nextId("users", "uid"));
        user.addProperty("usermobile", phone);
        user.addProperty("password", password);
        user.add("username", JsonNull.INSTANCE);
        user.add("userpic", JsonNull.INSTANCE);
        user.add("useriscert", JsonNull.INSTANCE);
        store.table("users").add(user);
        return user;
    }

    /** What the app shows of a user: the account without its password, and the unread messages. */
    static JsonObject profile(Store store, JsonObject user) {
        JsonObject data = user.deepCopy();
        data.remove("password");
        int unread = 0;
        for (JsonObject msg : store.table("sysmsgs")) {
            if (msg.get("uid").getAsInt() == user.get("uid").getAsInt() && Store.text(msg, "msgstatus").equals("0")) {
                unread++;
            }
        }
        data.addProperty("msgnum", unread);
        return data;
    }
}
