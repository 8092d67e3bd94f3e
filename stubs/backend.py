#!/usr/bin/env python3
"""Backend stand-in for the Ixnonia AI app (com.ixnonia.ai).

A plain stand-in for the app's server (ApiService.BASE_URL), which can't be had here.
Standard library only; all state is kept in memory and lost on exit. It serves every
endpoint ApiService calls, with the JSON its data classes decode and the errors its
code handles (401 with a message, 422 with "errors", 429, other 4xx).

The AI reply is NOT a real AI: a stand-in text built from the user's message and
the chat module (agent), streamed as server-sent events.

Usage:  python3 stubs/backend.py PORT      (PORT 0 picks a free port)
Prints "listening on http://127.0.0.1:PORT" to stdout once ready.
"""
import json
import re
import secrets
import string
import sys
import threading
import uuid
from datetime import datetime, timedelta, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, urlsplit

# One dict of coin rules, served by /api/mobile/coin-settings and used everywhere.
SETTINGS = {
    "registration_bonus": 10,
    "daily_login": 5,
    "per_message": 2,
    "daily_10_questions": 10,
    "referral_bonus": 20,
    "withdrawals_enabled": True,
    "hide_withdrawal_ui": False,
    "withdrawal_enabled_text": "Withdraw your coins to a BSC wallet.",
    "withdrawal_disabled_text": "Withdrawals are currently disabled.",
    "withdrawal_url": "https://referral-host.example/withdraw",
    "min_withdrawal_coins": 100,
    "referral_domain": "referral-host.example",
}
GUEST_LIMIT = 3          # free guest messages per client
QUESTIONS_FOR_REWARD = 10  # daily questions needed for daily_10_questions
MODULES = {"general": "AI Chat", "chat": "AI Chat", "finance": "AI Finance",
           "travel": "AI Travel Planner", "astrology": "AI Astrology",
           "health": "AI Health", "education": "AI Education"}
PUBLIC = ("id", "name", "surname", "username", "email", "phone", "country",
          "affiliate_code", "created_at", "bsc_address")  # user fields sent as-is
BSC_RE = re.compile(r"^0x[0-9a-fA-F]{40}$")
BSC_MSG = "The BSC address must be 0x followed by 40 hex characters."

LOCK = threading.RLock()
USERS = {}          # id -> user record (includes password; never sent)
TOKENS = {}         # bearer token -> user id
LEDGER = []         # coin transactions, oldest first
CLAIMS = set()      # (user id, "YYYY-MM-DD") daily claims
QUESTIONS = {}      # (user id, day) -> questions asked that day
Q_REWARDS = set()   # (user id, day) daily question rewards given
CHATS = {}          # chat id -> chat record
WITHDRAWALS = []
CRASH_REPORTS = []
GUESTS = {}         # guest key -> {"used": n, "chat_id": id}
COUNTERS = {"user": 0, "tx": 0, "chat": 0}


class HttpError(Exception):
    def __init__(self, status, body):
        super().__init__(status)
        self.status, self.body = status, body


def now_iso():
    return datetime.now(timezone.utc).strftime("%Y-%m-%dT%H:%M:%SZ")


def today():
    return datetime.now(timezone.utc).date().isoformat()


def next_id(kind):
    COUNTERS[kind] += 1
    return COUNTERS[kind]


def invalid(errors):
    return HttpError(422, {"message": next(iter(errors.values()))[0], "errors": errors})


def balance(uid):
    return sum(t["amount"] for t in LEDGER if t["user_id"] == uid)


def credit(uid, amount, kind, description):
    LEDGER.append({"id": next_id("tx"), "amount": amount, "type": kind,
                   "description": description, "created_at": now_iso(), "user_id": uid})
    return balance(uid)


def new_affiliate_code():
    codes = {u["affiliate_code"] for u in USERS.values()}
    while True:
        code = "".join(secrets.choice(string.ascii_uppercase + string.digits) for _ in range(8))
        if code not in codes:
            return code


def find_user(login):
    login = login.lower()
    return next((u for u in USERS.values() if login in (u["email"].lower(), u["username"].lower())), None)


def find_by_code(code):
    code = code.strip().upper()
    return next((u for u in USERS.values() if code and u["affiliate_code"] == code), None)


def streak(uid):
    d = datetime.now(timezone.utc).date()
    if (uid, d.isoformat()) not in CLAIMS:  # today's claim may still come
        d -= timedelta(days=1)
    n = 0
    while (uid, (d - timedelta(days=n)).isoformat()) in CLAIMS:
        n += 1
    return n


def user_json(u):
    uid = u["id"]
    mine = [t for t in LEDGER if t["user_id"] == uid]
    out = {k: u[k] for k in PUBLIC}
    out.update(
        coins=balance(uid),
        referral_count=sum(1 for x in USERS.values() if x["referrer"] == uid),
        referral_earnings=sum(t["amount"] for t in mine if t["type"] == "referral"),
        questions_asked=u["questions"],
        streak_days=streak(uid),
        coins_earned_total=sum(t["amount"] for t in mine if t["amount"] > 0),
    )
    return out


def issue_token(u):
    token = secrets.token_hex(24)
    TOKENS[token] = u["id"]
    return token


def text(body, key):
    v = body.get(key)
    return "" if v is None else str(v).strip()


def check_unique(errors, field, value, exclude_id=None):
    if value and any(u[field].lower() == value.lower() and u["id"] != exclude_id for u in USERS.values()):
        errors.setdefault(field, []).append(f"The {field} has already been taken.")


def stand_in_reply(message, agent, language):
    name = MODULES.get(agent, agent.title())
    lang = f" (language: {language})" if language else ""
    return (f"[{name} stand-in]{lang} You asked: \"{message}\". This is a placeholder "
            f"reply from the local test backend, not a real AI answer ({len(message.split())} "
            f"words received by the {agent} assistant).")


def chunks(reply, parts=4):
    words = reply.split(" ")
    size = max(1, -(-len(words) // parts))
    return [" ".join(words[i:i + size]) + (" " if i + size < len(words) else "")
            for i in range(0, len(words), size)]


def converse(chat, message, agent, body):
    """Store the message and its stand-in reply in the chat; return the content events."""
    reply, ts = stand_in_reply(message, agent, text(body, "language")), now_iso()
    chat["messages"] += [{"id": str(uuid.uuid4()), "role": role, "content": content,
                          "agent": agent, "timestamp": ts}
                         for role, content in (("user", message), ("assistant", reply))]
    chat["updated_at"] = ts
    return [{"content": c, "chat_id": chat["id"]} for c in chunks(reply)]


def new_chat(owner, agent, message):
    cid = next_id("chat")
    CHATS[cid] = {"id": cid, "owner": owner, "title": message[:40] or "New chat",
                  "agent_type": agent, "messages": [], "updated_at": now_iso()}
    return CHATS[cid]


def required(body, keys):
    return {k: [f"The {k} field is required."] for k in keys if not text(body, k)}


def chat_message(body):
    if not text(body, "message"):
        raise invalid(required(body, ("message",)))
    return text(body, "message")


# ---------------------------------------------------------------- handlers
# Each handler gets (req, user, body, *path groups) and returns (status, json) or
# ("stream", [event dicts]).

def h_login(req, user, body):
    errors = required(body, ("email", "password"))
    if errors:
        raise invalid(errors)
    u = find_user(text(body, "email"))
    if not u or u["password"] != str(body["password"]):
        raise HttpError(401, {"success": False, "message": "Invalid credentials"})
    return 200, {"success": True, "token": issue_token(u), "user": user_json(u),
                 "message": "Login successful"}


def h_register(req, user, body):
    f = {k: text(body, k) for k in ("name", "surname", "username", "email", "phone",
                                    "country", "affiliate_code")}
    password = str(body.get("password") or "")
    errors = required(body, ("name", "username", "email"))
    if f["email"] and not re.match(r"^[^@\s]+@[^@\s]+\.[^@\s]+$", f["email"]):
        errors["email"] = ["The email must be a valid email address."]
    for k in ("username", "email"):
        check_unique(errors, k, f[k])
    if len(password) < 6:
        errors["password"] = ["The password must be at least 6 characters."]
    elif "password_confirmation" in body and body["password_confirmation"] != password:
        errors["password"] = ["The password confirmation does not match."]
    sponsor = find_by_code(f["affiliate_code"])
    if f["affiliate_code"] and not sponsor:
        errors["affiliate_code"] = ["The selected affiliate code is invalid."]
    if errors:
        raise invalid(errors)
    uid = next_id("user")
    u = USERS[uid] = dict(f, id=uid, password=password, affiliate_code=new_affiliate_code(),
                          referrer=sponsor and sponsor["id"], created_at=now_iso(),
                          bsc_address=None, questions=0)
    credit(uid, SETTINGS["registration_bonus"], "registration_bonus", "Registration bonus")
    if sponsor:
        credit(sponsor["id"], SETTINGS["referral_bonus"], "referral",
               f"Referral bonus for inviting {u['username']}")
    return 200, {"success": True, "token": issue_token(u), "user": user_json(u),
                 "message": "Registration successful"}


def h_coin_settings(req, user, body):
    return 200, {"success": True, "settings": SETTINGS}


def h_coins(req, user, body):
    return 200, [t for t in reversed(LEDGER) if t["user_id"] == user["id"]]


def h_claim_daily(req, user, body):
    key = (user["id"], today())
    if key in CLAIMS:
        raise HttpError(400, {"success": False, "claimed": True, "message": "Already claimed today"})
    CLAIMS.add(key)
    total = credit(user["id"], SETTINGS["daily_login"], "daily_login", "Daily login reward")
    return 200, {"success": True, "claimed": True, "coins": total,
                 "message": f"You received {SETTINGS['daily_login']} coins"}


def h_daily_status(req, user, body):
    uid = user["id"]
    return 200, {"success": True, "claimed": (uid, today()) in CLAIMS,
                 "coins": SETTINGS["daily_login"], "questions_count": QUESTIONS.get((uid, today()), 0)}


def h_question_reward(req, user, body):
    key = (user["id"], today())
    count, rewarded = QUESTIONS.get(key, 0), False
    if count >= QUESTIONS_FOR_REWARD and key not in Q_REWARDS:
        Q_REWARDS.add(key)
        credit(user["id"], SETTINGS["daily_10_questions"], "daily_10_questions",
               f"Reward for {QUESTIONS_FOR_REWARD} questions today")
        rewarded = True
    return 200, {"questions_count": count, "rewarded": rewarded, "coins": balance(user["id"])}


def h_chat(req, user, body):
    message = chat_message(body)
    agent = text(body, "agent") or "general"
    cid = body.get("chat_id")
    chat = CHATS.get(cid) if type(cid) is int else None
    if not chat or chat["owner"] != user["id"]:
        chat = new_chat(user["id"], agent, message)
    events = converse(chat, message, agent, body)
    user["questions"] += 1
    key = (user["id"], today())
    QUESTIONS[key] = QUESTIONS.get(key, 0) + 1
    reward = SETTINGS["per_message"]
    total = credit(user["id"], reward, "chat_reward", "Reward for a chat message")
    return "stream", events + [{"chat_id": chat["id"], "reward_coins": reward, "total_coins": total}]


def guest_key(req):
    return req.headers.get("X-Guest-Id") or req.client_address[0]


def h_guest_chat(req, user, body):
    message = chat_message(body)
    g = GUESTS.setdefault(guest_key(req), {"used": 0, "chat_id": None})
    if g["used"] >= GUEST_LIMIT:
        raise HttpError(429, {"message": "Guest limit reached", "limit": GUEST_LIMIT, "remaining": 0})
    agent = text(body, "agent") or "general"
    chat = CHATS.get(g["chat_id"]) or new_chat(None, agent, message)
    g["chat_id"] = chat["id"]
    g["used"] += 1
    return "stream", converse(chat, message, agent, body) + [
        {"chat_id": chat["id"], "count": g["used"], "limit": GUEST_LIMIT,
         "remaining": GUEST_LIMIT - g["used"]}]


def h_guest_count(req, user, body):
    used = GUESTS.get(guest_key(req), {"used": 0})["used"]
    return 200, {"count": used, "remaining": max(0, GUEST_LIMIT - used), "limit": GUEST_LIMIT}


def own_chat(user, cid):
    chat = CHATS.get(int(cid))
    if not chat or chat["owner"] != user["id"]:
        raise HttpError(404, {"success": False, "message": "Chat not found"})
    return chat


def h_chat_history(req, user, body, cid):
    c = own_chat(user, cid)
    return 200, {"id": c["id"], "title": c["title"], "agent_type": c["agent_type"],
                 "message_count": len(c["messages"]), "updated_at": c["updated_at"],
                 "messages": c["messages"]}


def h_delete_chat(req, user, body, cid):
    del CHATS[own_chat(user, cid)["id"]]
    return 200, {"success": True, "message": "Chat deleted"}


def h_withdraw(req, user, body):
    if not SETTINGS["withdrawals_enabled"]:
        raise HttpError(403, {"success": False, "message": SETTINGS["withdrawal_disabled_text"]})
    amount = int(body["amount"]) if type(body.get("amount")) is int else -1
    address = text(body, "bsc_address") or user["bsc_address"] or ""
    errors, have = {}, balance(user["id"])
    if amount < SETTINGS["min_withdrawal_coins"]:
        errors["amount"] = [f"The minimum withdrawal is {SETTINGS['min_withdrawal_coins']} coins."]
    elif amount > have:
        errors["amount"] = [f"Insufficient balance: you have {have} coins."]
    if not BSC_RE.match(address):
        errors["bsc_address"] = [BSC_MSG]
    if errors:
        raise invalid(errors)
    WITHDRAWALS.append({"id": len(WITHDRAWALS) + 1, "user_id": user["id"], "amount": amount,
                        "bsc_address": address, "status": "pending", "created_at": now_iso()})
    credit(user["id"], -amount, "withdrawal", f"Withdrawal to {address}")
    return 200, {"success": True, "message": "Withdrawal request submitted"}


def referral_info(user):
    code = user["affiliate_code"]
    refs = [user_json(u) for u in USERS.values() if u["referrer"] == user["id"]]
    return {"success": True, "affiliate_code": code, "referral_count": len(refs),
            "referral_link": f"https://{SETTINGS['referral_domain']}/register?aff={code}",
            "total_earnings": sum(t["amount"] for t in LEDGER
                                  if t["user_id"] == user["id"] and t["type"] == "referral"),
            "referrals": refs}


def h_profile(req, user, body):
    return 200, {"success": True, "user": user_json(user), "referral": referral_info(user)}


def h_update_profile(req, user, body):
    f = {k: text(body, k) for k in ("name", "surname", "username", "email", "phone",
                                    "country", "bsc_address") if k in body}
    errors = required(body, [k for k in ("name", "username", "email") if k in f])
    for k in ("username", "email"):
        check_unique(errors, k, f.get(k), exclude_id=user["id"])
    if f.get("bsc_address") and not BSC_RE.match(f["bsc_address"]):
        errors["bsc_address"] = [BSC_MSG]
    if errors:
        raise invalid(errors)
    user.update(f)
    return 200, {"success": True, "message": "Profile updated", "user": user_json(user)}


def h_referral(req, user, body):
    return 200, referral_info(user)


def h_validate_referral(req, user, body, code):
    u = find_by_code(unquote(code))
    if not u:
        raise HttpError(404, {"success": False, "message": "Invalid referral code"})
    return 200, {"success": True, "username": u["username"], "affiliate_code": u["affiliate_code"]}


def h_delete_account(req, user, body):
    uid = user["id"]
    del USERS[uid]
    for t in [t for t, i in TOKENS.items() if i == uid]:
        del TOKENS[t]
    for cid in [c for c, chat in CHATS.items() if chat["owner"] == uid]:
        del CHATS[cid]
    LEDGER[:] = [t for t in LEDGER if t["user_id"] != uid]
    return 200, {"success": True, "message": "Account deleted"}


def h_crash_report(req, user, body):
    if not body.strip():
        raise HttpError(500, {"success": False, "message": "Empty crash report"})
    CRASH_REPORTS.append({"id": len(CRASH_REPORTS) + 1, "text": body,
                          "received_at": now_iso(), "client": req.client_address[0]})
    return 200, {"success": True, "message": "Crash report received"}


M = "/api/mobile"
ROUTES = [  # (method(s), path regex, handler, needs auth)
    ("POST", M + "/login", h_login, False),
    ("POST", M + "/register", h_register, False),
    ("GET", M + "/coin-settings", h_coin_settings, False),
    ("GET", M + "/coins", h_coins, True),
    ("POST", M + "/claim-daily", h_claim_daily, True),
    ("GET", M + "/daily-status", h_daily_status, True),
    ("POST", M + "/check-question-reward", h_question_reward, True),
    ("POST", M + "/chat", h_chat, True),
    ("POST", M + "/guest-chat", h_guest_chat, False),
    ("POST", M + "/guest-chat-count", h_guest_count, False),
    ("GET", r"/api/chat-history/(\d+)", h_chat_history, True),
    ("DELETE", r"/api/delete-chat/(\d+)", h_delete_chat, True),
    ("POST", "/withdraw", h_withdraw, True),
    ("GET", M + "/profile", h_profile, True),
    ("PUT", "/profile", h_update_profile, True),
    ("GET", M + "/referral", h_referral, True),
    ("GET", M + "/validate-referral/([^/]+)", h_validate_referral, False),
    ("DELETE", M + "/delete-account", h_delete_account, True),
    ("POST", M + "/crash-report", h_crash_report, False),
]


class Handler(BaseHTTPRequestHandler):
    def send_json(self, status, payload):
        data = json.dumps(payload).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def send_stream(self, events):
        self.send_response(200)
        self.send_header("Content-Type", "text/event-stream")
        self.send_header("Connection", "close")
        self.end_headers()
        for line in [json.dumps(e) for e in events] + ["[DONE]"]:
            self.wfile.write(f"data: {line}\n\n".encode())
            self.wfile.flush()

    def read_body(self, as_text):
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8", "replace")
        if as_text:
            return raw
        if not raw.strip():
            return {}
        try:
            body = json.loads(raw)
            assert isinstance(body, dict)
            return body
        except (ValueError, AssertionError):
            raise HttpError(400, {"message": "The body must be a JSON object"})

    def dispatch(self):
        path = urlsplit(self.path).path.rstrip("/") or "/"
        try:
            matched = False
            for methods, pattern, handler, auth in ROUTES:
                m = re.fullmatch(pattern, path)
                if not m:
                    continue
                matched = True
                if self.command not in methods.split():
                    continue
                body = self.read_body(handler is h_crash_report)
                with LOCK:
                    user = None
                    if auth:
                        header = self.headers.get("Authorization") or ""
                        token = header[7:].strip() if header.lower().startswith("bearer ") else ""
                        user = USERS.get(TOKENS.get(token))
                        if not user:
                            raise HttpError(401, {"message": "Unauthenticated."})
                    status, payload = handler(self, user, body, *m.groups())
                if status == "stream":
                    self.send_stream(payload)
                else:
                    self.send_json(status, payload)
                return
            if matched:
                raise HttpError(405, {"message": "Method not allowed"})
            raise HttpError(404, {"message": "Not found"})
        except HttpError as e:
            self.send_json(e.status, e.body)
        except (BrokenPipeError, ConnectionResetError):
            pass
        except Exception as e:  # a bug here should still answer, not hang the client
            self.log_message("error: %r", e)
            self.send_json(500, {"message": "Server error"})

    do_GET = do_POST = do_PUT = do_DELETE = do_PATCH = dispatch


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 0
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.daemon_threads = True
    print(f"listening on http://127.0.0.1:{server.server_address[1]}", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        server.server_close()


if __name__ == "__main__":
    main()
