/*
 * Turns the chat server's JSON replies into model objects by copying named fields one at a time
 * with org.json's opt getters, which return a default instead of throwing when a key is missing.
 * initModel, groups and common each read one kind of top-level reply. message and history both
 * pass every message object to messageBase, which uses answer for nested answers and strings for
 * suggestion arrays, so live and stored rows carry the same fields.
 */
package com.sobot.chat.api.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the chat server's JSON replies into the models.
 */
public class ChatJson {

    /**
     * Missing string keys become empty strings and a missing ustatus becomes 0, but isblack and
     * groupflag default to "0". data stays null when the reply has no data object, so getData()
     * can be null.
     */
    public static ZhiChiInitModel initModel(JSONObject json) {
        ZhiChiInitModel model = new ZhiChiInitModel();
        model.code = json.optString("code");
        JSONObject d = json.optJSONObject("data");
        if (d != null) {
            ZhiChiInitModelBase data = new ZhiChiInitModelBase();
            data.type = d.optString("type");
            data.msgFlag = d.optString("msgFlag");
            data.cid = d.optString("cid");
            data.uid = d.optString("uid");
            data.ustatus = d.optInt("ustatus");
            data.isblack = d.optString("isblack", "0");
            data.groupflag = d.optString("groupflag", "0");
            data.robotName = d.optString("robotName");
            data.robotLogo = d.optString("robotLogo");
            data.robotCommentTitle = d.optString("robotCommentTitle");
            data.manualCommentTitle = d.optString("manualCommentTitle");
            data.adminNonelineTitle = d.optString("adminNonelineTitle");
            model.data = data;
        }
        return model;
    }

    public static ZhiChiMessage message(JSONObject json) {
        ZhiChiMessage message = new ZhiChiMessage();
        JSONObject d = json.optJSONObject("data");
        // data is null when the reply has no data object.
        message.data = d == null ? null : messageBase(d);
        return message;
    }

    /**
     * Unlike initModel, string keys here default to null, so an absent key stays distinct from an
     * empty value; count defaults to 0. answer and sdkMsg stay null when their objects are absent.
     */
    public static ZhiChiMessageBase messageBase(JSONObject d) {
        ZhiChiMessageBase m = new ZhiChiMessageBase();
        m.id = d.optString("id", null);
        m.status = d.optString("status", null);
        m.senderType = d.optString("senderType", null);
        m.senderName = d.optString("senderName", null);
        m.aname = d.optString("aname", null);
        m.aface = d.optString("aface", null);
        m.count = d.optInt("count");
        m.t = d.optString("t", null);
        m.answerType = d.optString("answerType", null);
        JSONObject answer = d.optJSONObject("answer");
        if (answer != null) {
            m.answer = answer(answer);
        }
        m.sugguestions = strings(d.optJSONArray("sugguestions"));
        JSONObject sdk = d.optJSONObject("sdkMsg");
        if (sdk != null) {
            SdkMsg sdkMsg = new SdkMsg();
            // The sdkMsg copy reads its own answer, suggestions, stripe and answerType. The
            // top-level stripe key is not read, so this parser leaves ZhiChiMessageBase.stripe
            // unset.
            sdkMsg.answer = sdk.optJSONObject("answer") == null ? null : answer(sdk.optJSONObject("answer"));
            sdkMsg.sugguestions = strings(sdk.optJSONArray("sugguestions"));
            sdkMsg.stripe = sdk.optString("stripe", null);
            sdkMsg.answerType = sdk.optString("answerType", null);
            m.sdkMsg = sdkMsg;
        }
        return m;
    }

    private static ZhiChiReplyAnswer answer(JSONObject a) {
        ZhiChiReplyAnswer answer = new ZhiChiReplyAnswer();
        answer.msgType = a.optString("msgType", null);
        answer.msg = a.optString("msg", null);
        answer.richpricurl = a.optString("richpricurl", null);
        return answer;
    }

    /**
     * A null array gives null, not an empty array. Each element is read with optString, so a
     * number element 5 becomes "5", and ["a","b"] gives {"a","b"}.
     */
    private static String[] strings(JSONArray array) {
        if (array == null) {
            return null;
        }
        String[] values = new String[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.optString(i);
        }
        return values;
    }

    /**
     * The history list and each session's content list are always created, so an absent data or
     * content array yields an empty list rather than null. Every stored message goes through
     * messageBase, like a live one.
     */
    public static ZhiChiHistoryMessage history(JSONObject json) {
        ZhiChiHistoryMessage history = new ZhiChiHistoryMessage();
        history.data = new ArrayList<>();
        JSONArray sessions = json.optJSONArray("data");
        for (int i = 0; sessions != null && i < sessions.length(); i++) {
            ZhiChiHistoryMessageBase session = new ZhiChiHistoryMessageBase();
            session.content = new ArrayList<>();
            JSONArray content = sessions.optJSONObject(i).optJSONArray("content");
            for (int j = 0; content != null && j < content.length(); j++) {
                session.content.add(messageBase(content.optJSONObject(j)));
            }
            history.data.add(session);
        }
        return history;
    }

    /**
     * A missing data array gives an empty list. An absent groupId or groupName becomes an empty
     * string.
     */
    public static ZhiChiGroup groups(JSONObject json) {
        ZhiChiGroup group = new ZhiChiGroup();
        List<ZhiChiGroupBase> groups = new ArrayList<>();
        JSONArray data = json.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            groups.add(new ZhiChiGroupBase(data.optJSONObject(i).optString("groupId"), data.optJSONObject(i).optString("groupName")));
        }
        group.data = groups;
        return group;
    }

    /**
     * code and status default to empty strings, and data stays null when there is no data object.
     */
    public static CommonModel common(JSONObject json) {
        CommonModel model = new CommonModel();
        model.code = json.optString("code");
        JSONObject d = json.optJSONObject("data");
        if (d != null) {
            model.data = new CommonModelBase();
            model.data.status = d.optString("status");
        }
        return model;
    }
}
