#!/usr/bin/env python3
"""Stand-in for the app's remote platform (api, push, security, settings, media and the shop's
checkout pages), for local runs and tests. Answers are computed from data.json (re-read when it
changes) and from state kept in memory while it runs; GET /_state shows that state.
Usage: python3 stubs/backend/server.py [--port 8089]"""
import argparse
import json
import os
import re
import secrets
import threading
import urllib.parse
from collections import deque
from datetime import date, datetime
from email import policy
from email.parser import BytesParser
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
DATA_FILE = os.path.join(HERE, "data.json")
MEDIA_DIR = os.path.join(HERE, "media")
LANGS = ("nl", "de", "en")
LOCK = threading.RLock()
STATE = {"profiles": {}, "bookings": {}, "tasks": [], "checkouts": {}, "orders": {}, "sessions": {},
         "password_resets": [], "log": deque(maxlen=200), "next_id": {"task": 3001, "checkout": 7001}}
_cache = {"mtime": None, "data": None}


def data():
    mtime = os.path.getmtime(DATA_FILE)
    if mtime != _cache["mtime"]:
        with open(DATA_FILE, encoding="utf-8") as f:
            _cache["data"] = json.load(f)
        _cache["mtime"] = mtime
    return _cache["data"]


class ApiError(Exception):
    pass


def now():
    return datetime.now().strftime("%Y-%m-%d %H:%M:%S")


def next_id(kind):
    STATE["next_id"][kind] += 1
    return str(STATE["next_id"][kind] - 1)


def dd(kind, value):
    return {"type": kind, "data": value}


def tr(value, lang):
    if isinstance(value, dict):
        return value.get(lang) or value.get("nl", "")
    return "" if value is None else value


def msg(key, lang):
    return tr(data()["messages"][key], lang)


def money(amount):
    return "€ " + f"{amount:.2f}".replace(".", ",")


def norm(text):
    return re.sub(r"\s+", "", text or "").lower()


def items(lst):
    return {"error": None, "data": {"items": lst}}


def media_url(base, name):
    return f"{base}/v3/apps/{data()['app_id']}/media/{name}"


# ---- rendering of data items into the app's models ----

def news_json(n, lang):
    return {"_id": n["_id"], "title": dd("text", tr(n["title"], lang)),
            "publish_date_time": dd("datetime", n["published"]),
            "dynamic_content": dd("html", tr(n["content"], lang)), "overview_image": dd("image", n["images"]),
            "cta_label": dd("text", tr(n.get("cta_label"), lang)), "cta_link": dd("url", n.get("cta_link", ""))}


def latest_news(lang):
    return [news_json(n, lang) for n in sorted(data()["news"], key=lambda n: n["published"], reverse=True)]


def facility_json(f, lang):
    return {"_id": f["_id"], "has_opening_times": dd("checkbox", "hours" in f),
            "overview_image": dd("image", f.get("images", [])), "category": dd("relation", f["category"]),
            "title": dd("text", tr(f["title"], lang)), "intro": dd("html", tr(f.get("intro"), lang)),
            "between_image": dd("image", f.get("between_images", [])),
            "description": dd("html", tr(f.get("description"), lang)),
            "cta_label": dd("text", tr(f.get("cta_label"), lang)), "cta_link": dd("url", f.get("cta_link", "")),
            # the app reads 0,0 as "no position"
            "map_location": dd("map_location", f.get("map") or {"x": 0.0, "y": 0.0}),
            "menu": [{"_id": m["_id"], "highlighted": dd("checkbox", i == 0), "title": dd("text", tr(m["title"], lang)),
                      "attachment": dd("file", [m["file"]])} for i, m in enumerate(f.get("menu", []))]}


def program_json(a, day, lang, base):
    label = next(tr(f["label"], lang) for f in data()["program_filters"] if f["key"] == a["filter"])
    return {"_id": a["_id"], "title": dd("text", tr(a["title"], lang)), "programFilter": dd("select", label),
            "location": dd("text", tr(a["location"], lang)), "description": dd("text", tr(a["description"], lang)),
            "date": dd("date", day["date"]), "start_time": dd("time", a["start"]), "end_time": dd("time", a["end"]),
            "icons": [media_url(base, i) for i in a.get("icons", [])],
            "register_url": dd("url", a["register_url"]) if a.get("register_url") else None}


def day_label(iso, lang):
    d = date.fromisoformat(iso)
    return f"{tr(data()['week_days'][d.weekday()], lang)} {d:%d-%m}"


def extra_json(e, lang, quantity=1):
    return {"external_id": e["id"], "title": tr(e["title"], lang), "price": money(e["price"] * quantity),
            "description": tr(e.get("description"), lang) or None, "quantity_required": e["quantity_required"],
            "maximum_quantity": e["max"], "quantity": quantity}


def booking_state(b):
    return STATE["bookings"].setdefault(b["booking_nr"], {"chosen_item": list(b.get("chosen", [])), "added_invoice": []})


def reservation_json(b, lang):
    extras = {e["id"]: e for e in data()["extras"]}
    st = STATE["bookings"].get(b["booking_nr"], {"chosen_item": b.get("chosen", []), "added_invoice": []})
    invoice = [{"external_id": "", "title": tr(i["title"], lang), "price": money(i["price"] * i["quantity"]),
                "quantity": i["quantity"]} for i in b.get("invoice", [])]
    invoice += [extra_json(extras[i["extra_id"]], lang, i["quantity"]) for i in st["added_invoice"]]
    arrival, departure = date.fromisoformat(b["arrival"]), date.fromisoformat(b["departure"])
    return {"authorized": b["authorized"], "guest_list_completed": b.get("guest_list_completed", False),
            "guest_list_link": b.get("guest_list_link", ""), "booking_nr": b["booking_nr"],
            "date_of_arrival": f"{arrival:%d-%m-%Y}", "date_of_departure": f"{departure:%d-%m-%Y}",
            "guests": tr(b["guests"], lang), "license_plates": b.get("license_plates", []),
            "accomodation": b["accomodation"], "available_extra": [extra_json(extras[x], lang) for x in b["extras"]],
            "invoice_item": invoice, "chosen_item": st["chosen_item"],
            "remainingDays": max(0, (arrival - date.today()).days), "days_total": (departure - arrival).days,
            "available_parking_spots": b.get("parking", 0), "reservation_id": b["reservation_id"]}


def linked_booking(profile_id):
    nr = STATE["profiles"].get(profile_id, {}).get("linked_booking")
    return next((b for b in data()["bookings"] if b["booking_nr"] == nr), None)


def task_json(t, lang):
    return {"_id": t["_id"], "task_id": t["task_id"], "reservation_id": t["reservation_id"], "status": t["status"],
            "title": tr(t["title"], lang), "description": tr(t["description"], lang),
            "push_profile": t.get("push_profile", "")}


def payment_json(m, lang, base):
    return {"id": m["id"], "method": m["method"], "title": tr(m["title"], lang), "icon": media_url(base, m["icon"]),
            "issuer": m.get("issuer")}


def checkout(p):
    c = STATE["checkouts"].get(p.get("id", ""))
    if not c:
        raise ApiError("unknown_checkout")
    return c


# ---- /api actions: (params, lang, base) -> answer ----

def general_values(p, lang, base):
    return {"error": None, "data": {"translations": {k: tr(v, lang) for k, v in data()["translations"].items()}}}


def home_page(p, lang, base):
    days = data()["program_days"]
    today = next((d for d in days if d["date"] == date.today().isoformat()), days[0] if days else None)
    return {"error": None, "data": {
        "news": latest_news(lang)[:3],
        "animation": [program_json(a, today, lang, base) for a in today["program"]] if today else [],
        "facilities": [facility_json(f, lang) for f in data()["facilities"] if f.get("highlighted")]}}


def tv_items(p, lang, base):
    return items([{"_id": t["_id"], "highlighted": dd("checkbox", t["highlighted"]), "title": dd("text", tr(t["title"], lang)),
                   "description": dd("html", tr(t["description"], lang)), "youtube": dd("text", t["youtube"])}
                  for t in data()["tv"]])


def opening_times(p, lang, base):
    timed = [f for f in data()["facilities"] if f.get("hours")]
    return items([{"day_label": tr(day, lang), "facility": [
        {"is_open": bool(f["hours"][i]), "facility": tr(f["title"], lang), "time_label": f["hours"][i] or msg("closed", lang)}
        for f in timed]} for i, day in enumerate(data()["week_days"])])


def facility_categories(p, lang, base):
    return items([{"_id": c["_id"], "name": dd("text", tr(c["name"], lang)),
                   "facilities": [facility_json(f, lang) for f in data()["facilities"] if f["category"] == c["_id"]]}
                  for c in data()["facility_categories"]])


def animation_program(p, lang, base):
    age = p.get("ageFilter", "")
    days = []
    for day in data()["program_days"]:
        program = [program_json(a, day, lang, base) for a in day["program"] if not age or age in a["ages"]]
        if program:
            days.append({"date_label": day_label(day["date"], lang), "program": program})
    return {"error": None, "data": {
        "ageFilter": [{"key": g["key"], "value": tr(g["label"], lang)} for g in data()["age_groups"]],
        "programFilter": [tr(f["label"], lang) for f in data()["program_filters"]], "day": days}}


def request_reservation(p, lang, base):
    b = next((b for b in data()["bookings"] if norm(b["booking_nr"]) == norm(p.get("reservation_id"))
              and norm(b["zipcode"]) == norm(p.get("zipcode"))), None)
    if not b or not p.get("push_profile"):
        raise ApiError("booking_mismatch")
    profile = STATE["profiles"].setdefault(p["push_profile"], {"_id": p["push_profile"], "push_tokens": []})
    profile["linked_booking"] = b["booking_nr"]
    return items([])


def get_reservation(p, lang, base):
    b = linked_booking(p.get("push_profile", ""))
    return {"error": None, "data": reservation_json(b, lang) if b else None}


def unlink_reservation(p, lang, base):
    STATE["profiles"].get(p.get("push_profile", ""), {}).pop("linked_booking", None)
    return items([])


def book_extras(p, lang, base):
    b = linked_booking(p.get("push_profile", ""))
    if not b:
        raise ApiError("no_booking")
    chosen = {}
    for c in json.loads(p.get("extras") or "[]"):
        if c.get("extra_id") not in b["extras"]:
            raise ApiError("unknown_extra")
        chosen[c["extra_id"]] = int(c.get("quantity") or 1)
    st = booking_state(b)
    before = {c["extra_id"] for c in st["chosen_item"]}
    st["added_invoice"] += [{"extra_id": k, "quantity": q} for k, q in chosen.items() if k not in before]
    st["chosen_item"] = [{"extra_id": k, "quantity": q} for k, q in chosen.items()]
    return {"error": None, "data": reservation_json(b, lang)}


def get_tasks(p, lang, base):
    profile_id = p.get("push_profile", "")
    b = linked_booking(profile_id)
    tasks = [t for t in STATE["tasks"] if profile_id and t["push_profile"] == profile_id]
    tasks += [t for t in data()["tasks"] if b and t["reservation_id"] == b["reservation_id"]]
    return {"error": None, "data": {"items": {
        "open": [task_json(t, lang) for t in tasks if t["status"] != "resolved"],
        "resolved": [task_json(t, lang) for t in tasks if t["status"] == "resolved"]}}}


def create_task(p, lang, base):
    content = json.loads(p.get("content") or "{}")
    lang = STATE["profiles"].get(content.get("push_profile", ""), {}).get("language") or lang
    if not str(content.get("title", "")).strip() or not str(content.get("description", "")).strip():
        return {"status": "ERROR", "error": msg("task_missing_fields", lang)}
    files = p.get("_files", [])
    task = {"_id": secrets.token_hex(12), "task_id": next_id("task"), "push_profile": content.get("push_profile", ""),
            "reservation_id": content.get("reservation_id", ""), "title": content["title"],
            "description": content["description"], "status": "open", "created": now(),
            "attachment_count": len(files), "attachments": files}
    STATE["tasks"].append(task)
    return {"status": "SUCCESS", "error": None, "data": task}


def product_catalog(p, lang, base):
    d = data()
    return {"error": None, "data": {
        "category": [{"_id": c["_id"], "name": dd("text", tr(c["name"], lang))} for c in d["product_categories"]],
        "product": [{"_id": x["_id"], "category": x["category"], "count": 0, "name": dd("text", tr(x["name"], lang)),
                     "price": dd("price", x["price"]), "image": dd("image", [media_url(base, x["image"])])}
                    for x in d["products"]]}}


def proceed_to_checkout(p, lang, base):
    order = json.loads(p.get("order") or "{}")
    products = {x["_id"]: x for x in data()["products"]}
    lines = []
    for line in order.get("product") or []:
        x, quantity = products.get(int(line.get("id", 0))), int(line.get("quantity", 0))
        if not x or quantity < 1:
            raise ApiError("unknown_product")
        lines.append({"product_id": x["_id"], "name": tr(x["name"], lang), "price": x["price"], "quantity": quantity})
    if not lines:
        raise ApiError("empty_order")
    cid = next_id("checkout")
    STATE["checkouts"][cid] = {
        "id": cid, "language": lang, "lines": lines, "shipment": None, "payment": None, "created": now(),
        "customer": {k: order.get(k, "") for k in ("firstname", "lastname", "email", "phone", "booking_no", "accomodation")},
        "delivery_date": {k: order.get(k, "") for k in ("day", "month", "year")}}
    return {"error": None, "data": {"id": cid, "shipping_methods": [
        {"id": m["id"], "title": tr(m["title"], lang)} for m in data()["shipping_methods"]]}}


def allowed_payments(c):
    return [m for m in data()["payment_methods"] if bool(m.get("pickup_only")) == bool(c["shipment"].get("pickup"))]


def set_shipment(p, lang, base):
    c = checkout(p)
    method = next((m for m in data()["shipping_methods"] if m["id"] == p.get("method")), None)
    if not method:
        raise ApiError("unknown_method")
    c["shipment"], c["payment"] = method, None
    return {"error": None, "data": {"id": c["id"], "payment_methods": [
        payment_json(m, c["language"], base) for m in allowed_payments(c)]}}


def set_payment(p, lang, base):
    c = checkout(p)
    if not c["shipment"]:
        raise ApiError("incomplete_checkout")
    method = next((m for m in allowed_payments(c) if m["id"] == p.get("payment_id")), None)
    issuer = p.get("issuer", "")
    if not method or (issuer and issuer not in [i["id"] for i in method.get("issuer") or []]):
        raise ApiError("unknown_method")
    c["payment"] = {"id": method["id"], "method": method["method"], "issuer": issuer}
    return {"error": None, "data": {"id": int(c["id"]), "payment_url": f"{base}/checkout.example/start/{c['id']}"}}


def place_order(p, lang, base):
    c = checkout(p)
    if not c["shipment"] or not c["payment"]:
        raise ApiError("incomplete_checkout")
    total = sum(float(line["price"]) * line["quantity"] for line in c["lines"]) + c["shipment"]["cost"]
    STATE["orders"][c["id"]] = {
        "id": int(c["id"]), "customer": c["customer"], "delivery_date": c["delivery_date"], "lines": c["lines"],
        "shipment": {"id": c["shipment"]["id"], "cost": c["shipment"]["cost"]}, "payment": c["payment"],
        "comment": p.get("comment", ""), "total": round(total, 2), "status": "open", "created": now()}
    return {"error": None, "data": {"id": int(c["id"]), "payment_url": f"{base}/checkout.example/start/{c['id']}"}}


API = {("GeneralValue", "get"): general_values, ("GeneralPage", "getHomePage"): home_page,
       ("News", "getAllForApp"): lambda p, lang, base: items(latest_news(lang)),
       ("EvbebexTV", "getAllForApp"): tv_items, ("OpeningTime", "getOpeningTimes"): opening_times,
       ("Facility", "getAllForApp"): lambda p, lang, base: items([facility_json(f, lang) for f in data()["facilities"]]),
       ("Facility", "getFacilities"): facility_categories, ("AnimationProgram", "getAnimationProgram"): animation_program,
       ("Reservation", "requestReservation"): request_reservation, ("Reservation", "getForApp"): get_reservation,
       ("Reservation", "unlinkReservation"): unlink_reservation, ("Reservation", "bookExtras"): book_extras,
       ("Task", "getForApp"): get_tasks, ("Task", "createTask"): create_task,
       ("Lightspeed", "getProductCatelog"): product_catalog, ("Lightspeed", "proceedToCheckOut"): proceed_to_checkout,
       ("Lightspeed", "setShipmentMethod"): set_shipment, ("Lightspeed", "setPaymentMethod"): set_payment,
       ("Lightspeed", "placeOrder"): place_order}


# ---- /push, /security, /settings ----

def push(p, lang, base, token):
    action = p.get("action")
    if action == "registerPushProfile":
        pid = secrets.token_hex(12)
        STATE["profiles"][pid] = {"_id": pid, "push_tokens": [], "created": now()}
        return {"error": None, "data": {"_id": pid}}
    profile = STATE["profiles"].get(p.get("push_profile_id", ""))
    if action not in ("appendPushToken", "updatePushProfile"):
        raise ApiError("unknown_request")
    if not profile:
        raise ApiError("unknown_profile")
    if action == "appendPushToken":
        if p.get("push_token") not in profile["push_tokens"]:
            profile["push_tokens"].append(p.get("push_token"))
    else:
        profile.update({k: v for k, v in json.loads(p.get("push_profile") or "{}").items() if k != "_id"})
    return {"error": None, "data": {"_id": profile["_id"]}}


def security(p, lang, base, token):
    action = p.get("action")
    user = next((u for u in data()["users"] if norm(u["user_name"]) == norm(p.get("user_name"))), None)
    if action == "login":
        if not user or (p.get("user_pass") or "").lower() != user["password_sha256"]:
            raise ApiError("login_failed")
        session = secrets.token_hex(16)
        STATE["sessions"][session] = {"user_id": user["_id"], "user_name": user["user_name"], "created": now()}
        return {"error": None, "app_session_token": session, "user": {"_id": user["_id"]}}
    if action == "logout":
        if token not in STATE["sessions"]:
            raise ApiError("unknown_session")
        del STATE["sessions"][token]
        return items([])
    if action == "app_password_reset":
        if not user:
            raise ApiError("unknown_user")
        STATE["password_resets"].append({"user_name": user["user_name"], "time": now()})
        return items([])
    raise ApiError("unknown_request")


def settings(p, lang, base, token):
    key = p.get("settingKey", "")
    if p.get("action") != "getSettingObject" or key not in data()["settings"]:
        raise ApiError("unknown_setting")
    return {"error": None, "data": {"key": key, "value": data()["settings"][key]}}


def profile_language(profile_id, lang):
    return lang or STATE["profiles"].get(profile_id or "", {}).get("language") or "nl"


def state_json():
    bookings = {b["booking_nr"]: b for b in data()["bookings"]}
    return {"profiles": STATE["profiles"], "tasks": STATE["tasks"], "checkouts": STATE["checkouts"],
            "orders": STATE["orders"], "sessions": STATE["sessions"], "password_resets": STATE["password_resets"],
            "bookings": {nr: {"chosen_item": st["chosen_item"],
                              "invoice_item": reservation_json(bookings[nr], "nl")["invoice_item"]}
                         for nr, st in STATE["bookings"].items() if nr in bookings},
            "log": list(STATE["log"])}


def parse_form(content_type, body):
    if content_type.startswith("multipart/form-data"):
        msg_ = BytesParser(policy=policy.HTTP).parsebytes(
            b"Content-Type: " + content_type.encode() + b"\r\n\r\n" + body)
        fields, files = {}, []
        for part in msg_.iter_parts():
            name = part.get_param("name", header="content-disposition")
            payload = part.get_payload(decode=True) or b""
            if part.get_filename() is None:
                fields[name] = payload.decode("utf-8")
            else:
                files.append({"field": name, "name": part.get_filename(), "size": len(payload)})
        fields["_files"] = files
        return fields
    return {k: v[0] for k, v in urllib.parse.parse_qs(body.decode("utf-8"), keep_blank_values=True).items()}


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def base(self):
        return f"http://127.0.0.1:{self.server.server_port}"

    def send(self, code, body, ctype="application/json; charset=utf-8"):
        if not isinstance(body, bytes):
            body = (json.dumps(body, ensure_ascii=False) if ctype.startswith("application/json") else body).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def record(self, p):
        STATE["log"].append({"time": now(), "method": self.command, "path": urllib.parse.urlparse(self.path).path,
                             "module": p.get("module"), "action": p.get("action"),
                             "session_token": self.headers.get("X-App-Session-Token")})

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        p = parse_form(self.headers.get("Content-Type", ""), body)
        path = urllib.parse.urlparse(self.path).path
        with LOCK:
            self.record(p)
            lang = profile_language(p.get("push_profile"), p.get("language") if p.get("language") in LANGS else None)
            try:
                if path == "/api":
                    action = API.get((p.get("module"), p.get("action")))
                    if not action:
                        raise ApiError("unknown_request")
                    answer = action(p, lang, self.base())
                elif path in ("/push", "/security", "/settings"):
                    answer = {"/push": push, "/security": security, "/settings": settings}[path](
                        p, lang, self.base(), self.headers.get("X-App-Session-Token"))
                else:
                    return self.send(404, {"error": "Not found"})
            except ApiError as e:
                answer = {"error": msg(str(e), lang)}
            except (ValueError, TypeError, AttributeError, KeyError) as e:
                answer = {"error": f"Bad request: {e}"}
        self.send(200, answer)

    def do_GET(self):
        path = urllib.parse.urlparse(self.path).path
        with LOCK:
            self.record({})
            if path == "/_state":
                return self.send(200, state_json())
            m = re.fullmatch(r"/v3/apps/[^/]+/media/(?:preview/)?([^/]+)", path)
            if m:
                file = os.path.join(MEDIA_DIR, os.path.basename(urllib.parse.unquote(m.group(1))))
                if not os.path.isfile(file):
                    return self.send(404, {"error": "Not found"})
                with open(file, "rb") as f:
                    return self.send(200, f.read(), "application/pdf" if file.endswith(".pdf") else "image/png")
            m = re.fullmatch(r"/checkout\.example/(start|thankyou|cancelled)/(\d+)", path)
            order = m and STATE["orders"].get(m.group(2))
            if not order:
                return self.send(404, "<html><body>Not found</body></html>", "text/html; charset=utf-8")
            page, oid = m.groups()
            lang = STATE["checkouts"][oid]["language"]
            if page == "start":
                text = (f"<h1>{msg('checkout_start', lang)} {oid}: {money(order['total'])}</h1>"
                        f"<p><a href=\"/checkout.example/thankyou/{oid}\">{msg('checkout_pay', lang)}</a></p>"
                        f"<p><a href=\"/checkout.example/cancelled/{oid}\">{msg('checkout_cancel', lang)}</a></p>")
            else:
                order["status"] = "paid" if page == "thankyou" else "cancelled"
                text = f"<h1>{msg('checkout_paid' if page == 'thankyou' else 'checkout_cancelled', lang)}</h1>"
            self.send(200, f"<!DOCTYPE html><html><body>{text}</body></html>", "text/html; charset=utf-8")


if __name__ == "__main__":
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=8089)
    ThreadingHTTPServer(("127.0.0.1", parser.parse_args().port), Handler).serve_forever()
