// Stand-in for the customer-service chat server, on loopback (the manifest's sobot_chat_url). It keeps real state:
// a session per uid, its messages (the history pages), an agent desk (agents online or not, their load, a queue,
// skill groups, a blacklist), ratings, leave-messages and voice files (served at /voices/<id>). Each chat gets its
// own cid; a reopened chat of a user whose agent still serves gets that agent on transfer. A freed seat goes to the
// head of the queue, and a served user silent longer than userEndSeconds is let go. The robot answers each question
// from chat_knowledge.txt beside this file by the keywords the question contains, and offers a transfer when it has
// no answer. Tests and the start act as the agents through agentSay, agentPicture, agentTyping, agentStatus and
// agentEnd.
package server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatServer extends LoopbackServer {

    /** The port the manifest's sobot_chat_url names. */
    public static final int PORT = 18033;
    static final String ROBOT = "小智";
    static final int PAGE = 10;

    /** An agent at the desk. */
    public static class Agent {
        public final String name;
        public final String face;
        public boolean online = true;
        public int capacity = 1;
        final List<String> serving = new ArrayList<>();

        public Agent(String name, String face) {
            this.name = name;
            this.face = face;
        }
    }

    static class Session {
        /** The latest chat's cid, and the chat the agent serves. */
        String cid;
        String agentCid;
        final List<JSONObject> messages = new ArrayList<>();
        final List<JSONObject> events = new ArrayList<>();
        Agent agent;
        /** When the agent last spoke and the user has not answered since; 0 otherwise. */
        long userTurnSince;
    }

    private final Map<String, String[]> knowledge = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    public final List<Agent> agents = new ArrayList<>();
    public final List<String> queue = new ArrayList<>();
    public final Set<String> blacklist = new HashSet<>();
    /** groupId -> groupName; the skill groups are on when there are any. */
    public final Map<String, String> groups = new LinkedHashMap<>();
    public final List<JSONObject> ratings = new ArrayList<>();
    public final List<JSONObject> leaveMessages = new ArrayList<>();
    public final Map<String, byte[]> voices = new LinkedHashMap<>();
    /** What the agents got from the users: "uid: text". */
    public final List<String> agentInbox = new ArrayList<>();
    /** The chat mode init hands out: 1 robot only, 2 human only, 3 robot first, 4 human first. */
    public String initType = "3";
    /** When no agent is online: false answers "no agent" (2), true asks for a leave-message (5). */
    public boolean leaveMessageWhenOffline;
    /** How many of the next init requests fail. */
    public int initFailures;
    /** The app's user timeout (SobotChatActivity.userEndSeconds): a served user silent longer is let go. */
    public int userEndSeconds = 120;
    private int port;
    private long lastTime;
    private int cids;

    public ChatServer() throws IOException {
        try (InputStream in = ChatServer.class.getResourceAsStream("chat_knowledge.txt")) {
            for (String line : new String(readAll(in), StandardCharsets.UTF_8).split("\n")) {
                int bar = line.indexOf('|');
                if (!line.startsWith("#") && bar > 0) {
                    knowledge.put(line.substring(bar + 1).trim(), line.substring(0, bar).split(","));
                }
            }
        }
        agents.add(new Agent("客服小美", "http://127.0.0.1/face/1.png"));
    }

    @Override
    public synchronized int start(int port) throws IOException {
        this.port = super.start(port);
        return this.port;
    }

    @Override
    protected synchronized Object answer(String path, Map<String, String> p) throws Exception {
        String op = path.substring(path.lastIndexOf('/') + 1);
        String uid = p.getOrDefault("uid", "");
        Session session = sessions.get(uid);
        JSONObject reply = new JSONObject().put("code", "1");
        if (path.startsWith("/voices/")) {
            return voices.containsKey(op) ? voices.get(op) : reply.put("code", "0").toString();
        }
        if (session != null && session.agent != null && session.userTurnSince > 0
                && System.currentTimeMillis() - session.userTurnSince > userEndSeconds * 1000L) {
            release(uid, session);
        }
        switch (op) {
            case "init":
                if (initFailures > 0) {
                    initFailures--;
                    return reply.put("code", "0").toString();
                }
                if (session == null) {
                    session = new Session();
                    sessions.put(uid, session);
                }
                session.cid = "c" + (++cids);
                return reply.put("data", new JSONObject().put("type", initType).put("cid", session.cid).put("uid", uid)
                        .put("ustatus", session.agent != null ? 1 : 0).put("isblack", blacklist.contains(uid) ? "1" : "0")
                        .put("groupflag", groups.isEmpty() ? "0" : "1").put("msgFlag", "0").put("robotName", ROBOT)
                        .put("robotLogo", "").put("robotCommentTitle", "机器人回答满意吗？")
                        .put("manualCommentTitle", "客服服务满意吗？").put("adminNonelineTitle", "暂无客服在线")).toString();
            case "send":
                if (session == null) {
                    return reply.put("code", "0").toString();
                }
                String text = p.getOrDefault("text", "");
                store(session, p.get("id"), "0", uid, text, "0", null);
                session.userTurnSince = 0;
                if ("302".equals(p.get("mode"))) {
                    if (session.agent == null) {
                        return reply.put("code", "0").toString();
                    }
                    agentInbox.add(uid + ": " + text);
                    return reply.toString();
                }
                String[] robot = robotAnswer(text);
                return reply.put("data", store(session, null, "1", ROBOT, robot[0], "0", robot[1])).toString();
            case "history":
                return reply.put("data", history(session, p.get("cursor"))).toString();
            case "transfer":
                return reply.put("data", transfer(uid, p.get("cid"), session)).toString();
            case "groups":
                JSONArray list = new JSONArray();
                for (Map.Entry<String, String> group : groups.entrySet()) {
                    list.put(new JSONObject().put("groupId", group.getKey()).put("groupName", group.getValue()));
                }
                return reply.put("data", list).toString();
            case "evaluate":
                if (p.getOrDefault("score", "").isEmpty()) {
                    return reply.put("code", "0").toString();
                }
                ratings.add(new JSONObject(p));
                return reply.toString();
            case "postmsg":
                if (p.getOrDefault("title", "").isEmpty() || p.getOrDefault("content", "").isEmpty()) {
                    return reply.put("code", "0").toString();
                }
                leaveMessages.add(new JSONObject(p));
                return reply.toString();
            case "voice":
                if (session == null) {
                    return reply.put("code", "0").toString();
                }
                voices.put(p.get("id"), Base64.getDecoder().decode(p.getOrDefault("file", "")));
                store(session, p.get("id"), "0", uid, "http://127.0.0.1:" + port + "/voices/" + p.get("id"), "2", null);
                return reply.put("data", new JSONObject().put("status", "1")).toString();
            case "poll":
                JSONArray events = new JSONArray(session == null ? new ArrayList<>() : session.events);
                if (session != null) {
                    session.events.clear();
                }
                return reply.put("data", events).toString();
            default:
                return reply.put("code", "0").toString();
        }
    }

    /** The best answer from the knowledge and its answer type: "1" answered, "3" no answer (offer an agent). */
    String[] robotAnswer(String question) {
        String best = null;
        int bestScore = 0;
        for (Map.Entry<String, String[]> entry : knowledge.entrySet()) {
            int score = 0;
            for (String word : entry.getValue()) {
                if (!word.isEmpty() && question.toLowerCase().contains(word.toLowerCase())) {
                    score++;
                }
            }
            if (score > bestScore) {
                best = entry.getKey();
                bestScore = score;
            }
        }
        return best == null ? new String[]{"抱歉，这个问题我还不会回答，您可以转人工客服。", "3"} : new String[]{best, "1"};
    }

    private JSONObject store(Session session, String id, String senderType, String sender, String text, String msgType,
                             String answerType) throws Exception {
        for (JSONObject message : session.messages) {
            if (id != null && id.equals(message.optString("id"))) {
                return message;
            }
        }
        long t = Math.max(System.currentTimeMillis(), lastTime + 1);
        lastTime = t;
        JSONObject answer = new JSONObject().put("msg", text).put("msgType", msgType);
        JSONObject message = new JSONObject().put("id", id == null ? "s" + t : id).put("senderType", senderType)
                .put("senderName", sender).put("t", String.valueOf(t)).put("answer", answer)
                .put("sdkMsg", new JSONObject().put("answer", answer).put("answerType", answerType));
        if (answerType != null) {
            message.put("answerType", answerType);
        }
        session.messages.add(message);
        return message;
    }

    /** The page of up to PAGE messages older than cursor (the newest page without one), as one session. */
    private JSONArray history(Session session, String cursor) {
        JSONArray pages = new JSONArray();
        if (session == null) {
            return pages;
        }
        List<JSONObject> older = new ArrayList<>();
        for (JSONObject message : session.messages) {
            if (cursor == null || cursor.isEmpty() || Long.parseLong(message.optString("t")) < Long.parseLong(cursor)) {
                older.add(message);
            }
        }
        if (!older.isEmpty()) {
            try {
                pages.put(new JSONObject().put("content", new JSONArray(older.subList(Math.max(0, older.size() - PAGE), older.size()))));
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return pages;
    }

    /** 0 queued (count), 1 connected (aname, aface), 2 no agent online, 3 refused, 4 already served, 5 leave a message. */
    private JSONObject transfer(String uid, String cid, Session session) throws Exception {
        JSONObject data = new JSONObject();
        if (session == null || blacklist.contains(uid)) {
            return data.put("status", "3");
        }
        if (session.agent != null) {
            boolean again = session.agentCid.equals(cid);
            session.agentCid = cid;
            return data.put("status", again ? "4" : "1").put("aname", session.agent.name).put("aface", session.agent.face);
        }
        Agent free = null;
        boolean online = false;
        for (Agent agent : agents) {
            online |= agent.online;
            if (agent.online && agent.serving.size() < agent.capacity && free == null) {
                free = agent;
            }
        }
        if (!online) {
            return data.put("status", leaveMessageWhenOffline ? "5" : "2");
        }
        if (free == null || (!queue.isEmpty() && !uid.equals(queue.get(0)))) {
            if (!queue.contains(uid)) {
                queue.add(uid);
            }
            return data.put("status", "0").put("count", queue.indexOf(uid) + 1);
        }
        queue.remove(uid);
        free.serving.add(uid);
        session.agent = free;
        session.agentCid = cid;
        return data.put("status", "1").put("aname", free.name).put("aface", free.face);
    }

    /** Ends the session of uid with its agent; the freed seat goes to the head of the queue. */
    private void release(String uid, Session session) throws Exception {
        Agent agent = session.agent;
        agent.serving.remove(uid);
        session.agent = null;
        session.userTurnSince = 0;
        while (agent.online && agent.serving.size() < agent.capacity && !queue.isEmpty()) {
            String next = queue.remove(0);
            Session waiting = sessions.get(next);
            agent.serving.add(next);
            waiting.agent = agent;
            waiting.agentCid = waiting.cid;
            waiting.events.add(new JSONObject().put("type", "served").put("data",
                    new JSONObject().put("status", "1").put("aname", agent.name).put("aface", agent.face)));
        }
    }

    /** The agent serving uid sends text to the user. */
    public synchronized void agentSay(String uid, String text) throws Exception {
        Session session = sessions.get(uid);
        JSONObject message = store(session, null, "2", session.agent.name, text, "0", null);
        session.events.add(new JSONObject().put("type", "message").put("message", message));
        session.userTurnSince = System.currentTimeMillis();
    }

    /** The agent serving uid sends the picture at url. */
    public synchronized void agentPicture(String uid, String url) throws Exception {
        Session session = sessions.get(uid);
        JSONObject message = store(session, null, "2", session.agent.name, "[图片]", "1", null);
        message.getJSONObject("answer").put("richpricurl", url);
        session.events.add(new JSONObject().put("type", "message").put("message", message));
        session.userTurnSince = System.currentTimeMillis();
    }

    public synchronized void agentTyping(String uid) throws Exception {
        sessions.get(uid).events.add(new JSONObject().put("type", "typing").put("aname", sessions.get(uid).agent.name));
    }

    /** The desk tells the user how the session stands (e.g. handed to another agent). */
    public synchronized void agentStatus(String uid, String text) throws Exception {
        Session session = sessions.get(uid);
        session.events.add(new JSONObject().put("type", "status").put("message", store(session, null, "7", "", text, "0", null)));
    }

    /** The agent ends the session with uid. */
    public synchronized void agentEnd(String uid) throws Exception {
        Session session = sessions.get(uid);
        session.events.add(new JSONObject().put("type", "end").put("message",
                store(session, null, "7", session.agent.name, "客服已结束本次会话", "0", null)));
        release(uid, session);
    }
}
