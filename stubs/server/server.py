#!/usr/bin/env python3
"""Backend stand-in for the app: its REST API and the back end of the Firebase stand-ins
(stubs/android/com/google/firebase): accounts and ID tokens, Firestore documents, Storage files,
messaging topics and analytics events.

Python 3 standard library only. State lives in memory, seeded from stubs/data/*.json; every answer is
computed from the request and that state. Run: python3 stubs/server/server.py --port N (0 = any free
port); the first line printed is "listening on <port>". The routes are listed under HTTP below.
"""
import argparse
import base64
import datetime
import hashlib
import json
import os
import re
import secrets
import struct
import sys
import threading
import time
import unicodedata
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

DATA_DIR = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "data")
# Times are shown in Brasília time (UTC-3, no daylight saving), as the app assumes.
BRT = datetime.timezone(datetime.timedelta(hours=-3))
DAY_MS = 86400000
EPOCH_DAY = datetime.date(2020, 1, 1)
# Booking status ids (core.domain.Status) of bookings that no longer hold seats.
DEAD = (4, 7)


class Text:
    """A plain-text answer (the app shows some refusal reasons as they are)."""

    def __init__(self, status, text):
        self.status = status
        self.text = text


class Answer:
    """A JSON answer with a status other than 200."""

    def __init__(self, status, body):
        self.status = status
        self.body = body


class HttpError(Exception):
    def __init__(self, status, error):
        super().__init__(error)
        self.status = status
        self.error = error


def load(name):
    with open(os.path.join(DATA_DIR, name + ".json"), encoding="utf-8") as f:
        return json.load(f)


def now_ms():
    return int(time.time() * 1000)


def wall_ms():
    """Now as the app's trip times hold it: Brasília wall-clock time written as if it were UTC."""
    return now_ms() - 3 * 3600000


def fold(text):
    """Lower case without accents: "São Paulo" -> "sao paulo"."""
    return "".join(c for c in unicodedata.normalize("NFD", text.lower()) if unicodedata.category(c) != "Mn")


def key_words(name):
    """Every prefix of the whole name and of each word, with and without accents (FindModel's search)."""
    words = set()
    for text in {name.lower(), fold(name)}:
        for part in [text] + text.split():
            words.update(part[:i] for i in range(1, len(part) + 1))
    return sorted(words)


def png(width, height, pixel):
    """A PNG image; pixel(x, y) gives the RGB bytes of each point."""
    rows = b"".join(b"\x00" + b"".join(bytes(pixel(x, y)) for x in range(width)) for y in range(height))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF)

    header = struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0)
    return b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", header) + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b"")


def solid(rgb):
    """A solid-colour 64x64 PNG, the placeholder art of the seeded Storage files."""
    return png(64, 64, lambda x, y: rgb)


def same(a, b):
    """Firestore equality: numbers compare by value (1 == 1.0), booleans only with booleans."""
    if isinstance(a, bool) or isinstance(b, bool):
        return type(a) is type(b) and a == b
    return a == b


def field(doc, path):
    """A dotted field path ("departure.cityId") in a document; MISSING when absent."""
    value = doc
    for part in path.split("."):
        if not isinstance(value, dict) or part not in value:
            return MISSING
        value = value[part]
    return value


MISSING = object()


class Firestore:
    """Collections of JSON documents keyed by path ("faq", "users/<uid>/wallet"). Each collection has a
    version that grows on every write; listeners long-poll until the version passes the one they saw."""

    def __init__(self, changed):
        self.collections = {}
        self.versions = {}
        self.serial = 0
        self.changed = changed  # threading.Condition shared with the server state

    def docs(self, path):
        return self.collections.setdefault(path, {})

    def write(self, path, doc_id, data):
        self.docs(path)[doc_id] = data
        self.touch(path)

    def delete(self, path, doc_id):
        self.docs(path).pop(doc_id, None)
        self.touch(path)

    def touch(self, path):
        """A new version of the collection at path, for its listeners to read."""
        self.serial += 1
        self.versions[path] = self.serial
        self.changed.notify_all()

    def add(self, path, data):
        doc_id = secrets.token_hex(10)
        self.write(path, doc_id, data)
        return doc_id

    def query(self, path, filters=(), orders=()):
        found = []
        for doc_id, data in self.docs(path).items():
            ok = True
            for f in filters:
                value = field(data, f["field"])
                if f["op"] == "==":
                    ok = value is not MISSING and same(value, f["value"])
                elif f["op"] == "array-contains":
                    ok = isinstance(value, list) and any(same(v, f["value"]) for v in value)
                elif f["op"] in (">=", "<"):
                    # Range filters only match values of the same type, as in Firestore.
                    ok = value is not MISSING and sort_key(value)[0] == sort_key(f["value"])[0] and \
                        (value >= f["value"] if f["op"] == ">=" else value < f["value"])
                else:
                    raise HttpError(400, "UNSUPPORTED_OPERATOR")
                if not ok:
                    break
            # As in Firestore, ordering by a field leaves out documents without it.
            if ok and all(field(data, o["field"]) is not MISSING for o in orders):
                found.append((doc_id, data))
        for o in reversed(list(orders)):
            found.sort(key=lambda d: sort_key(field(d[1], o["field"])), reverse=o.get("direction") == "desc")
        if not orders:
            found.sort(key=lambda d: d[0])
        return found


def sort_key(value):
    # Firestore's type order: null < booleans < numbers < strings < arrays < maps
    if value is None:
        return (0, 0)
    if isinstance(value, bool):
        return (1, value)
    if isinstance(value, (int, float)):
        return (2, value)
    if isinstance(value, str):
        return (3, value)
    return (4, json.dumps(value, sort_keys=True))


class State:
    def __init__(self):
        self.lock = threading.Condition()
        self.store = Firestore(self.lock)
        self.accounts = {}     # uid -> {uid, email, password, name, providers}
        self.refresh = {}      # refresh token -> uid
        self.tokens = {}       # ID token -> uid (the "Authorization" header of the REST routes)
        self.resets = []       # password-reset requests
        self.files = {}        # Storage path -> (bytes, content type)
        self.topics = {}       # messaging registration token -> set of topics
        self.pushes = {}       # messaging registration token -> pushes held until the device takes them
        self.events = []       # analytics events
        with self.lock:
            self.seed()

    def seed(self):
        for account in load("accounts"):
            self.accounts[account["uid"]] = dict(account, providers=list(account["providers"]))
        self.seed_storage()
        for name, docs in load("firestore").items():
            for doc in docs:
                doc = dict(doc)
                self.store.write(name, str(doc.pop("_id", None) or self.store.serial + 1), doc)
        self.rest_init()

    def seed_storage(self):
        art = load("storage")
        for path, rgb in art["files"].items():
            self.files[path] = (solid(bytes.fromhex(rgb)), "image/png")

    # ---- Auth -----------------------------------------------------------------------------------

    def session(self, uid):
        """A fresh refresh token and ID token for uid: the user JSON the Auth stand-in reads."""
        refresh, token = secrets.token_urlsafe(24), secrets.token_urlsafe(24)
        self.refresh[refresh] = uid
        self.tokens[token] = uid
        account = self.accounts[uid]
        return {"uid": uid, "email": account["email"], "displayName": account.get("name", ""),
                "providers": account["providers"], "refreshToken": refresh, "idToken": token}

    def by_email(self, email):
        email = (email or "").strip().lower()
        return next((a for a in self.accounts.values() if a["email"].lower() == email), None)

    def sign_up(self, body):
        email, password = (body.get("email") or "").strip(), body.get("password") or ""
        if not re.fullmatch(r"[^@\s]+@[^@\s]+\.[^@\s]+", email):
            raise HttpError(400, "INVALID_EMAIL")
        if len(password) < 6:
            raise HttpError(400, "WEAK_PASSWORD")
        if self.by_email(email):
            raise HttpError(400, "EMAIL_EXISTS")
        uid = secrets.token_hex(14)
        self.accounts[uid] = {"uid": uid, "email": email, "password": password, "name": "", "providers": ["password"]}
        return self.session(uid)

    def sign_in(self, body):
        account = self.by_email(body.get("email"))
        if account is None:
            raise HttpError(400, "EMAIL_NOT_FOUND")
        if "password" not in account["providers"] or account.get("password") != body.get("password"):
            raise HttpError(400, "INVALID_PASSWORD")
        return self.session(account["uid"])

    def sign_in_with_credential(self, body):
        provider = body.get("provider")
        prefix = {"google.com": "google", "facebook.com": "facebook"}.get(provider)
        parts = (body.get("token") or "").split(":", 2)
        if prefix is None or len(parts) < 2 or parts[0] != prefix or "@" not in parts[1]:
            raise HttpError(400, "INVALID_IDP_RESPONSE")
        email, name = parts[1], parts[2] if len(parts) > 2 else ""
        account = self.by_email(email)
        if account is None:
            uid = secrets.token_hex(14)
            account = self.accounts[uid] = {"uid": uid, "email": email, "name": name, "providers": []}
        elif provider not in account["providers"] and provider != "google.com":
            # Google is a trusted provider and takes over an existing e-mail; others must be linked first.
            raise HttpError(400, "ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL")
        if provider not in account["providers"]:
            account["providers"].append(provider)
        account["name"] = account.get("name") or name
        return self.session(account["uid"])

    def refreshed(self, body):
        uid = self.refresh.get(body.get("refreshToken"))
        if uid is None or uid not in self.accounts:
            raise HttpError(400, "INVALID_REFRESH_TOKEN")
        token = secrets.token_urlsafe(24)
        self.tokens[token] = uid
        return {"idToken": token}

    def password_reset(self, body):
        account = self.by_email(body.get("email"))
        if account is None:
            raise HttpError(400, "EMAIL_NOT_FOUND")
        self.resets.append({"email": account["email"], "at": now_ms()})
        return {"email": account["email"]}

    def unlink(self, body):
        uid = self.refresh.get(body.get("refreshToken"))
        if uid is None:
            raise HttpError(400, "INVALID_REFRESH_TOKEN")
        account = self.accounts[uid]
        if body.get("provider") not in account["providers"]:
            raise HttpError(400, "NO_SUCH_PROVIDER")
        account["providers"].remove(body["provider"])
        return self.session(uid)

    def uid_of(self, headers):
        token = (headers.get("Authorization") or "").strip()
        if token.lower().startswith("bearer "):
            token = token[7:].strip()
        uid = self.tokens.get(token)
        if uid is None:
            raise HttpError(401, "UNAUTHORIZED")
        return uid

    # ---- Firestore ------------------------------------------------------------------------------

    def fs_query(self, body):
        path = body["path"]
        if "after" in body:
            self.lock.wait_for(lambda: self.store.versions.get(path, 0) > body["after"], timeout=25)
        self.before_query(path, body.get("filters", []))
        found = self.store.query(path, body.get("filters", []), body.get("orderBy", []))
        return {"version": self.store.versions.get(path, 0),
                "documents": [{"id": i, "data": d} for i, d in found]}

    def split(self, path):
        collection, _, doc_id = path.rpartition("/")
        if not collection or not doc_id:
            raise HttpError(400, "INVALID_PATH")
        return collection, doc_id

    def fs_get(self, body):
        collection, doc_id = self.split(body["path"])
        data = self.store.docs(collection).get(doc_id)
        return {"id": doc_id} if data is None else {"id": doc_id, "data": data}

    def fs_add(self, body):
        return {"id": self.store.add(body["path"], body["data"])}

    def fs_set(self, body):
        collection, doc_id = self.split(body["path"])
        self.store.write(collection, doc_id, body["data"])
        return {}

    def fs_update(self, body):
        collection, doc_id = self.split(body["path"])
        data = self.store.docs(collection).get(doc_id)
        if data is None:
            raise HttpError(404, "NOT_FOUND")
        self.store.write(collection, doc_id, dict(data, **body["data"]))
        return {}

    def fs_delete(self, body):
        collection, doc_id = self.split(body["path"])
        self.store.delete(collection, doc_id)
        return {}

    # ---- Messaging, Analytics --------------------------------------------------------------------

    def subscribe(self, body):
        self.topics.setdefault(body["token"], set()).add(body["topic"])
        return {"topics": sorted(self.topics[body["token"]])}

    def unsubscribe(self, body):
        self.topics.setdefault(body["token"], set()).discard(body["topic"])
        return {"topics": sorted(self.topics[body["token"]])}

    def send(self, body):
        """A push ({topic} or {token}, notification {title, body}, data {key: text}), as the FCM send API takes
        it: held for the token, or for every token subscribed to the topic now."""
        if body.get("token"):
            tokens = [body["token"]]
        elif body.get("topic"):
            tokens = [t for t, topics in self.topics.items() if body["topic"] in topics]
        else:
            raise HttpError(400, "INVALID_ARGUMENT")
        message = {"data": {k: str(v) for k, v in (body.get("data") or {}).items()},
                   "notification": body.get("notification")}
        for token in tokens:
            self.pushes.setdefault(token, []).append(message)
        self.lock.notify_all()
        return {"name": "messages/%s" % secrets.token_hex(8), "recipients": len(tokens)}

    def receive(self, body):
        """The device's connection: the token's held pushes, waiting for one up to 25 s; each is handed over once."""
        self.lock.wait_for(lambda: self.pushes.get(body["token"]), timeout=25)
        return {"messages": self.pushes.pop(body["token"], [])}

    def event(self, body):
        self.events.append({"name": body.get("name"), "params": body.get("params") or {}, "at": now_ms()})
        return {"count": len(self.events)}

    # ---- REST: users and customers (the app's own backend) ------------------------------------------

    def rest_init(self):
        self.users = {u["id"]: dict(u) for u in load("users")}
        self.customers = {c["id"]: dict(c) for c in load("customers")}
        self.passengers = {p["id"]: dict(p) for p in load("passengers")}
        self.coupon_uses = {}  # code -> ids of the users who used it
        seed = load("domain")
        self.cities = {c["id"]: c for c in seed["cities"]}
        self.places = {p["id"]: dict(p) for c in seed["cities"] for p in c["places"]}
        for city in seed["cities"]:
            for place in city["places"]:
                self.places[place["id"]]["cityId"] = city["id"]
        self.bus_types = {b["id"]: b for b in seed["busTypes"]}
        self.buses = {b["id"]: b for b in seed["buses"]}
        self.schedules = {s["id"]: s for s in seed["schedules"]}
        self.coupon_seed = seed["coupons"]
        self.cards = [dict(c) for c in seed["cards"]]
        for city in seed["cities"]:
            doc = {k: city[k] for k in ("id", "name", "uf", "available")}
            self.store.write("cities", str(city["id"]), dict(doc, keyWords=key_words(city["name"])))
        for user in self.users.values():
            self.recount_wallet(user)
        self.seed_bookings()
        # Placeholder photos of cities, stations and bus companies, each in a colour of its own.
        art = [("cities/%d.jpg", self.cities), ("address/%d.jpg", self.places),
               ("company/%d.jpeg", {b["busCompanyId"]: b for b in seed["buses"]})]
        for pattern, items in art:
            for item_id in items:
                rgb = zlib.crc32((pattern % item_id).encode()).to_bytes(4, "big")[:3]
                self.files[pattern % item_id] = (solid(rgb), "image/png")

    def user_of(self, headers):
        uid = self.uid_of(headers)
        user = next((u for u in self.users.values() if u["uidFirebase"] == uid), None)
        if user is None:
            raise HttpError(404, "USER_NOT_FOUND")
        return user

    def recount_wallet(self, user):
        """The credit balance is the sum of the user's wallet entries (Firestore users/<uid>/wallet)."""
        entries = self.store.docs("users/%s/wallet" % user["uidFirebase"]).values()
        user["walletValue"] = round(sum(e.get("value", 0) for e in entries), 2)

    def create_user(self, headers, body, query=None):
        uid = self.uid_of(headers)
        if body.get("uidFirebase") and body["uidFirebase"] != uid:
            raise HttpError(400, "UID_MISMATCH")
        user = next((u for u in self.users.values() if u["uidFirebase"] == uid), None)
        if user is None:
            user = {"id": max(self.users, default=0) + 1, "uidFirebase": uid, "walletValue": 0.0,
                    "firstTrip": True, "couponsUsed": 0, "type": body.get("type", 2)}
            # Each user gets a coupon of their own to share: letters of the name plus the id.
            letters = re.sub(r"[^A-Z]", "", fold(body.get("name") or "cliente").upper())[:6] or "CLIENTE"
            user["codeCoupon"] = "%s%d" % (letters, user["id"])
            self.users[user["id"]] = user
        user.update(userName=body.get("userName") or self.accounts[uid]["email"], name=body.get("name") or "",
                    cellphone=body.get("cellphone") or user.get("cellphone") or "")
        self.accounts[uid]["name"] = user["name"]
        return user

    def save_phone(self, headers, body, query=None):
        user = self.user_of(headers)
        if not re.sub(r"\D", "", body.get("cellphone") or ""):
            raise HttpError(400, "INVALID_PHONE")
        user["cellphone"] = body["cellphone"]
        customer = self.customer_of(user)
        if customer:
            customer["cellphone"] = re.sub(r"\D", "", body["cellphone"])
        return user

    def customer_of(self, user):
        return next((c for c in self.customers.values() if c["userId"] == user["id"]), None)

    def add_customer(self, headers, body, query=None):
        user = self.user_of(headers)
        if self.customer_of(user):
            raise HttpError(409, "CUSTOMER_EXISTS")
        customer = {"id": max(self.customers, default=0) + 1, "userId": user["id"]}
        return self.fill_customer(customer, user, body)

    def update_customer(self, headers, body, query=None):
        user = self.user_of(headers)
        customer = self.customer_of(user)
        if customer is None:
            raise HttpError(404, "CUSTOMER_NOT_FOUND")
        return self.fill_customer(customer, user, body)

    def fill_customer(self, customer, user, body):
        cpf = re.sub(r"\D", "", body.get("cpf") or "")
        if cpf and not valid_cpf(cpf):
            raise HttpError(400, "INVALID_CPF")
        for key in ("rg", "rgIssuer", "birthdate", "cellphone"):
            customer[key] = body.get(key)
        customer["cpf"] = cpf or None
        self.customers[customer["id"]] = customer
        if customer.get("cellphone"):
            user["cellphone"] = customer["cellphone"]
        return customer


    # ---- REST: trips generated from the route schedules ---------------------------------------------

    def city(self, city_id):
        city = self.cities[city_id]
        return {"id": city["id"], "available": city["available"], "name": city["name"], "uf": city["uf"],
                "fromHistory": False}

    def place(self, place_id):
        """A bus station as core.domain.Destination / StopDestination / BookingDestination."""
        p = self.places[place_id]
        return {"id": p["id"], "name": p["name"], "address": p["address"], "city": self.city(p["cityId"]),
                "cityId": p["cityId"], "latitude": p["latitude"], "longitude": p["longitude"], "type": "rodoviaria"}

    def bus(self, bus_id):
        b = self.buses[bus_id]
        kind = self.bus_types[b["busTypeId"]]
        seats = sum(kind[k] for k in ("driverSideSeats", "passengerSideSeats", "driverSideSeatsSecondDecker",
                                      "passengerSideSeatsSecondDecker"))
        return {"busCompany": {"id": b["busCompanyId"]}, "brand": b["brand"], "busType": kind,
                "licensePlate": b["licensePlate"], "seats": seats, "accessibility": b["accessibility"],
                "tv": b["tv"], "usb": b["usb"], "wifi": b["wifi"]}

    def trip_ids(self, day, from_city=None, to_city=None, partner=""):
        """Ids of the trips leaving on day (a date), optionally between two cities. An id holds its
        schedule, its day and its departure slot, so every trip can be rebuilt from the id alone."""
        ids = []
        for s in self.schedules.values():
            if s.get("partner", "") != partner:
                continue
            if from_city and self.places[s["from"]]["cityId"] != from_city:
                continue
            if to_city and self.places[s["to"]]["cityId"] != to_city:
                continue
            if "weekdays" in s and day.weekday() not in s["weekdays"]:
                continue
            ids += [s["id"] * 1000000 + (day - EPOCH_DAY).days * 10 + slot for slot in range(len(s["times"]))]
        return ids

    def trip(self, trip_id):
        """core.domain.Trip for a trip id; 404 when the id names no scheduled trip."""
        schedule = self.schedules.get(trip_id // 1000000)
        day = EPOCH_DAY + datetime.timedelta(days=trip_id % 1000000 // 10)
        slot = trip_id % 10
        if schedule is None or slot >= len(schedule["times"]) or \
                ("weekdays" in schedule and day.weekday() not in schedule["weekdays"]):
            raise HttpError(404, "TRIP_NOT_FOUND")
        hour, minute = map(int, schedule["times"][slot].split(":"))
        etd = int(datetime.datetime(day.year, day.month, day.day, hour, minute, tzinfo=datetime.timezone.utc).timestamp() * 1000)
        bus = self.bus(schedule["busId"])
        taken = self.taken(trip_id)
        free = bus["seats"] - len(taken)
        base = round(schedule["km"] * bus["busType"]["kmValue"], 2)
        # The fare rises with occupancy, up to 25% over the base fare when the bus is full.
        value = round(base * (1 + 0.25 * len(taken) / bus["seats"]), 2)
        eta = etd + schedule["minutes"] * 60000
        status = 5 if eta < wall_ms() else (8 if free == 0 else 2)
        double = bus["busType"]["driverSideSeatsSecondDecker"] + bus["busType"]["passengerSideSeatsSecondDecker"] > 0
        return {"id": trip_id, "ticketValue": value, "departure": self.place(schedule["from"]),
                "arrival": self.place(schedule["to"]), "doubleDecker": double, "firstDeckerTripId": 0,
                "bus": bus, "etd": etd, "eta": eta, "idEucatur": 0, "seatsAvailable": free,
                "dateTotalbus": "TB-%d" % trip_id if schedule.get("partner") else "",
                "selected": False, "statusId": status, "busStationPrice": round(base * 1.3, 2),
                "minTicketValue": base, "maxTicketValue": round(base * 1.25, 2),
                "tripsStop": [{"id": trip_id * 100 + i + 1, "departure": self.place(stop["place"]),
                               "etd": etd + stop["minutes"] * 60000} for i, stop in enumerate(schedule["stops"])],
                "busCompanyId": bus["busCompany"]["id"], "partner": schedule.get("partner", ""), "passengersSeats": [],
                "highlightTrip": schedule.get("highlight", False)}

    def seat_layout(self, bus_type, decker):
        """The seats of one deck: numbered row by row from the front, starting on the driver's side
        (left) or on the passenger side as the bus type says; window seats are the outer columns."""
        suffix = "" if decker == 1 else "SecondDecker"
        sides = [("L", bus_type["driverSideColumnSeat" + suffix], bus_type["driverSideSeats" + suffix]),
                 ("R", bus_type["passengerSideColumnSeat" + suffix], bus_type["passengerSideSeats" + suffix])]
        if not bus_type["numStartDriverSide" + suffix]:
            sides.reverse()
        rows = max([-(-count // cols) for _, cols, count in sides if cols] or [0])
        seats, left = [], {side: count for side, _, count in sides}
        for row in range(1, rows + 1):
            for side, cols, _ in sides:
                for col in range(cols):
                    if left[side] > 0:
                        left[side] -= 1
                        number = len(seats) + 1
                        window = col == 0 if side == "L" else col == cols - 1
                        seats.append({"id": bus_type["id"] * 10000 + decker * 1000 + number,
                                      "busTypeId": bus_type["id"], "decker": decker, "number": number,
                                      "window": window, "side": side, "row": row, "busy": False})
        return seats

    def taken(self, trip_id, but_code=None):
        """(decker, number) of the seats held on a trip by live bookings (all but but_code's), plus
        those sold elsewhere (bus station counters): a fixed share of seats chosen from the trip id."""
        schedule = self.schedules.get(trip_id // 1000000)
        held = set()
        if schedule is not None:
            kind = self.bus_types[self.buses[schedule["busId"]]["busTypeId"]]
            share = schedule.get("occupancy", 0.3)
            for decker in (1, 2):
                for seat in self.seat_layout(kind, decker):
                    if (seat["id"] * 7919 + trip_id) % 1000 < share * 1000:
                        held.add((decker, seat["number"]))
        for booking in self.store.docs("bookings").values():
            if booking["tripId"] == trip_id and booking["statusId"] not in DEAD and booking["bookingCode"] != but_code:
                held.update((p["decker"], p["seatNumber"]) for p in booking["passengers"] if p["seatNumber"])
        return held

    def seats(self, trip_id, decker):
        schedule = self.schedules.get(trip_id // 1000000)
        if schedule is None:
            raise HttpError(404, "TRIP_NOT_FOUND")
        taken = self.taken(trip_id)
        seats = self.seat_layout(self.bus_types[self.buses[schedule["busId"]]["busTypeId"]], decker)
        for seat in seats:
            seat["busy"] = (decker, seat["number"]) in taken
        return seats

    def sales(self):
        """The "sales" collection: the next departure of every highlighted schedule within a week,
        rebuilt when read so prices and seats follow the bookings."""
        today = datetime.datetime.now(BRT).date()
        wanted = {}
        for day in (today + datetime.timedelta(days=n) for n in range(7)):
            for trip_id in self.trip_ids(day):
                schedule = self.schedules[trip_id // 1000000]
                if not schedule.get("highlight") or schedule["id"] in wanted:
                    continue
                trip = self.trip(trip_id)
                if trip["etd"] > wall_ms() and trip["seatsAvailable"] > 0:
                    wanted[schedule["id"]] = trip
        docs = self.store.docs("sales")
        for doc_id in [d for d in docs if int(d) not in wanted]:
            del docs[doc_id]
        for schedule_id, trip in wanted.items():
            if docs.get(str(schedule_id)) != trip:
                self.store.write("sales", str(schedule_id), trip)

    def tracking(self, trip_id):
        """Positions of a running trip, one every 10 minutes from departure up to now, moved along the
        line departure -> stops -> arrival by the schedule's times; the last one after arrival ends it."""
        try:
            trip = self.trip(trip_id)
        except HttpError:
            return
        points = [(trip["etd"], trip["departure"])] + [(s["etd"], s["departure"]) for s in trip["tripsStop"]] + \
                 [(trip["eta"], trip["arrival"])]
        docs = self.store.docs("tracking")
        moment = trip["etd"]
        while moment <= min(wall_ms(), trip["eta"] + 600000):
            doc_id = "%d-%d" % (trip_id, moment)
            if doc_id not in docs:
                at = min(moment, trip["eta"])
                (t0, a), (t1, b) = next((points[i], points[i + 1]) for i in range(len(points) - 1)
                                        if points[i + 1][0] >= at)
                k = (at - t0) / (t1 - t0) if t1 > t0 else 1
                self.store.write("tracking", doc_id, {
                    "tripId": trip_id, "datetime": moment, "tracking": moment <= trip["eta"],
                    "latitude": round(a["latitude"] + (b["latitude"] - a["latitude"]) * k, 5),
                    "longitude": round(a["longitude"] + (b["longitude"] - a["longitude"]) * k, 5)})
            moment += 600000

    def before_query(self, path, filters):
        """Collections computed from the schedules are brought up to date before they are read."""
        if path == "sales":
            self.sales()
        elif path == "trips":
            wanted = {f["field"]: f["value"] for f in filters if f["op"] == "=="}
            start = next((f["value"] for f in filters if f["field"] == "etd" and f["op"] == ">="), wall_ms())
            end = next((f["value"] for f in filters if f["field"] == "etd" and f["op"] == "<"), start + DAY_MS)
            self.cache_trips(start, end, wanted.get("departure.cityId"), wanted.get("arrival.cityId"))
        elif path == "bookings":
            self.expire_pix()
        elif path == "tracking":
            for f in filters:
                if f["field"] == "tripId" and f["op"] == "==":
                    self.tracking(int(f["value"]))

    def bookings_of(self, user, code):
        """(doc id, booking) of the user's legs with that code, going first."""
        found = [(i, b) for i, b in self.store.docs("bookings").items()
                 if b["bookingCode"] == code and b["uidFirebase"] == user["uidFirebase"]]
        return sorted(found, key=lambda d: d[1]["trip"]["etd"])

    def credit(self, user, value, description):
        """A wallet entry (negative to spend) and the user's new balance."""
        self.store.add("users/%s/wallet" % user["uidFirebase"],
                       {"value": value, "date": wall_ms(), "description": description})
        self.recount_wallet(user)

    def cache_trips(self, start, end, from_city, to_city, partner=""):
        """Writes the scheduled trips leaving in [start, end) into the "trips" collection, which the
        search screen listens to; a trip is rewritten only when it changed (seats, price, status)."""
        day = datetime.datetime.fromtimestamp(start / 1000, datetime.timezone.utc).date()
        last = datetime.datetime.fromtimestamp((end - 1) / 1000, datetime.timezone.utc).date()
        trips = []
        while day <= last and (day - EPOCH_DAY).days >= 0:
            for trip_id in self.trip_ids(day, from_city, to_city, partner):
                trip = self.trip(trip_id)
                if start <= trip["etd"] < end:
                    trips.append(trip)
                    self.touch_trip(trip_id, trip)
            day += datetime.timedelta(days=1)
        return trips

    def touch_trip(self, trip_id, trip=None):
        trip = trip or self.trip(trip_id)
        docs = self.store.docs("trips")
        if docs.get(str(trip_id)) != trip:
            self.store.write("trips", str(trip_id), trip)

    def put_booking(self, doc_id, booking):
        """Stores a booking and refreshes its trip in "trips" (seats and fare follow the bookings)."""
        self.store.write("bookings", doc_id, booking)
        if str(booking["tripId"]) in self.store.docs("trips"):
            self.touch_trip(booking["tripId"])

    def expire_pix(self):
        """A PIX booking not paid in time is cancelled (4), which frees its seats."""
        for doc_id, booking in list(self.store.docs("bookings").items()):
            if booking["statusId"] == 15 and int(booking.get("pixExpiration") or 0) < now_ms():
                self.put_booking(doc_id, dict(booking, statusId=4))

    # ---- REST: prices, coupons, cards and bookings --------------------------------------------------

    def legs(self, query):
        """The going trip and, unless returnTripId is absent or 0, the return trip."""
        ids = [int(query.get("departTripId") or 0), int(query.get("returnTripId") or 0)]
        if not ids[0]:
            raise HttpError(400, "departTripId é obrigatório.")
        return [self.trip(i) for i in ids if i]

    def settings(self):
        return next(iter(self.store.docs("settings").values()))

    def first_trip_discount(self, user, trips, passengers):
        """The first campaign (Firestore "firstTripDiscounts") whose period holds the going departure:
        a percentage ("P") of the fares, or a fixed value per passenger; only on a user's first trip."""
        if not user["firstTrip"]:
            return 0.0
        etd = trips[0]["etd"]
        rule = next((r for r in self.store.docs("firstTripDiscounts").values()
                     if r["startDate"] <= etd <= r["endDate"]), None)
        if rule is None:
            return 0.0
        fare = sum(t["ticketValue"] for t in trips) * passengers
        off = fare * rule["value"] / 100 if rule["typeValue"] == "P" else rule["value"] * passengers
        return round(min(off, fare), 2)

    def coupon(self, user, code, fare):
        """A seed coupon, or another user's share code (worth settings.maxValueSharingCredits on a
        first trip). Refusals raise 400 with the reason the app shows."""
        code = code.strip().upper()
        seeds = load_coupons(self)
        if code in seeds:
            coupon = seeds[code]
            if coupon.get("validUntil") and coupon["validUntil"] < datetime.datetime.now(BRT).date().isoformat():
                raise CouponError("Cupom expirado")
            if coupon.get("firstTripOnly") and not user["firstTrip"]:
                raise CouponError("Cupom válido apenas para a primeira viagem")
            if fare < coupon.get("minValue", 0):
                raise CouponError("Cupom válido para compras a partir de R$ %.2f" % coupon["minValue"])
            if len(self.coupon_uses.get(code, [])) >= coupon.get("maxUses", 1 << 30):
                raise CouponError("Cupom esgotado")
        else:
            owner = next((u for u in self.users.values() if (u.get("codeCoupon") or "").upper() == code), None)
            if owner is None or not code:
                raise CouponError("Cupom inválido")
            if owner["id"] == user["id"]:
                raise CouponError("Você não pode usar o seu próprio cupom")
            if not user["firstTrip"]:
                raise CouponError("Cupom de indicação válido apenas para a primeira viagem")
            coupon = {"id": 1000 + owner["id"], "code": code, "owner": owner["id"],
                      "value": float(self.settings()["maxValueSharingCredits"])}
        if user["id"] in self.coupon_uses.get(code, []):
            raise CouponError("Você já usou este cupom")
        return {"id": coupon["id"], "code": code, "owner": coupon.get("owner"),
                "value": coupon.get("value"), "percentage": coupon.get("percentage")}

    def payment(self, card):
        """A saved card as core.domain.Payment."""
        return {"id": card["id"], "cardData": {"brand": card["brand"], "display_number": "XXXX XXXX XXXX " + card["number"][-4:],
                                               "holder_name": card["holder_name"], "month": card["month"], "year": card["year"]},
                "billingAddress": card["billingAddress"], "phone": card["phone"], "cpf": card["cpf"]}

    def charge_card(self, user, pay, total):
        """Checks and charges a new card ("NAME:number:MM:YYYY:cvv") or a saved one; returns the card."""
        if pay.get("cardPaymentId"):
            card = next((c for c in self.cards if c["id"] == pay["cardPaymentId"] and c["uid"] == user["uidFirebase"]), None)
            if card is None:
                raise HttpError(400, "Cartão não encontrado.")
        else:
            parts = (pay.get("cardPaymentData") or "").split(":")
            if len(parts) != 5:
                raise HttpError(400, "Dados do cartão incompletos.")
            holder, number, month, year, cvv = parts
            number = re.sub(r"\D", "", number)
            if not luhn(number):
                raise HttpError(400, "Número do cartão inválido.")
            if not re.fullmatch(r"\d{3,4}", cvv):
                raise HttpError(400, "Código de segurança inválido.")
            brand = {"4": "VISA", "5": "MASTER", "3": "AMEX"}.get(number[0], "ELO")
            card = {"uid": user["uidFirebase"], "id": "card_" + secrets.token_hex(3), "brand": brand,
                    "number": number, "holder_name": holder.upper(), "month": str(int(month)), "year": year,
                    "billingAddress": pay.get("billingAddress") or {}, "phone": pay.get("phone") or "",
                    "cpf": re.sub(r"\D", "", pay.get("cpf") or "")}
        if (int(card["year"]), int(card["month"])) < (datetime.datetime.now(BRT).year, datetime.datetime.now(BRT).month):
            raise HttpError(400, "Cartão vencido.")
        if not 1 <= int(pay.get("installments") or 1) <= self.settings()["maxInstallments"]:
            raise HttpError(400, "Número de parcelas não permitido.")
        # As with the gateways' test cards, a number ending in 0002 is declined.
        if card["number"].endswith("0002"):
            raise HttpError(400, "Pagamento recusado pela operadora do cartão.")
        if pay.get("saveCard") and card not in self.cards:
            self.cards.append(card)
        return card

    def book(self, user, request, pay):
        """Creates the booking(s) of a purchase: one leg per trip under one code, seats held, the price
        less coupon, first-trip discount and credits, paid by card at once or waiting for a PIX payment."""
        trips = self.legs({"departTripId": request["departTripId"], "returnTripId": request.get("returnTripId")})
        people = [self.passengers.get(i) for i in request["passengers"]]
        if not people or any(p is None or p["userId"] != user["id"] for p in people):
            raise HttpError(400, "Passageiro inválido.")
        # Seats without a tripId go to the going trip, then (same passenger again) to the return trip.
        wanted = {t["id"]: {} for t in trips}
        for seat in request.get("bookingSeats") or []:
            leg = seat.get("tripId") or next((t["id"] for t in trips if seat["passengerId"] not in wanted[t["id"]]),
                                             trips[0]["id"])
            if leg in wanted and seat.get("number"):
                wanted[leg][seat["passengerId"]] = (seat.get("decker") or 1, seat["number"])
        seats_by_trip = []
        for trip in trips:
            if trip["etd"] < wall_ms() or trip["statusId"] != 2:
                raise HttpError(400, "Esta viagem não está mais disponível para compra.")
            if trip["seatsAvailable"] < len(people):
                raise HttpError(400, "Não há assentos suficientes nesta viagem.")
            chosen = {p: seat for p, seat in wanted[trip["id"]].items() if p in request["passengers"]}
            taken = self.taken(trip["id"])
            for seat in chosen.values():
                if seat in taken:
                    raise HttpError(400, "O assento %d já está ocupado. Escolha outro assento." % seat[1])
            if len(set(chosen.values())) != len(chosen):
                raise HttpError(400, "Cada passageiro precisa de um assento diferente.")
            spare = iter(s for s in self.free_seats(trip["id"], trip["seatsAvailable"]) if s not in chosen.values())
            seats_by_trip.append([chosen.get(p["id"]) or next(spare) for p in people])
        fare = round(sum(t["ticketValue"] for t in trips) * len(people), 2)
        coupon = self.coupon(user, request["coupon"], fare) if (request.get("coupon") or "").strip() else None
        off = 0.0
        if coupon:
            off = coupon["value"] if coupon["value"] is not None else fare * coupon["percentage"] / 100
        off = round(min(fare, off + self.first_trip_discount(user, trips, len(people))), 2)
        credits = 0.0
        if request.get("useCredits"):
            credits = round(max(0.0, min(user["walletValue"], self.settings()["maxValueUseCredits"], fare - off)), 2)
        total = round(fare - off - credits, 2)
        pix = pay.get("paymentType") == "pix" and total > 0
        if total > 0 and not pix:
            self.charge_card(user, pay, total)
        code = self.new_code()
        legs = []
        for trip, seats in zip(trips, seats_by_trip):
            share = trip["ticketValue"] * len(people) / fare if fare else 0
            legs.append(self.make_booking(user, trip["id"], people, seats, 15 if pix else 3, code,
                                          discount=round((off + credits) * share, 2)))
        if pix:
            expiration = now_ms() + 30 * 60000
            qr = pix_code(code, total)
            for leg in legs:
                self.put_booking(str(leg["id"]), dict(leg, pixQrcode=qr, pixQrcodeBase64=qr_png(qr),
                                                      pixExpiration=str(expiration)))
        if credits:
            self.credit(user, -credits, "Créditos usados na reserva %s" % code)
        if coupon:
            self.coupon_uses.setdefault(coupon["code"], []).append(user["id"])
            user["couponsUsed"] += 1
            if coupon["owner"]:
                self.credit(self.users[coupon["owner"]], coupon["value"], "Indicação de amigo (%s)" % user["name"])
        user["firstTrip"] = False
        first = self.store.docs("bookings")[str(legs[0]["id"])]
        return {"booking": {"bookingPassengers": [{"id": p["id"], "name": p["name"]} for p in people],
                            "bookingSegments": [{"tripId": leg["tripId"], "bookingCode": code} for leg in legs],
                            "totalValue": total, "id": legs[0]["id"], "pixQrcode": first["pixQrcode"],
                            "pixQrcodeBase64": first["pixQrcodeBase64"], "pixExpiration": first.get("pixExpiration", "")},
                "error": None, "codeCoupon": user.get("codeCoupon") or ""}

    def pix_notice(self, booking_id, status=3):
        """The bank's notice on a PIX charge: paid (3 CONFIRMADA) or expired unpaid (4 CANCELADA)."""
        booking = self.store.docs("bookings").get(str(booking_id))
        if booking is None:
            raise HttpError(404, "Reserva não encontrada")
        self.expire_pix()
        legs = [(i, b) for i, b in self.store.docs("bookings").items() if b["bookingCode"] == booking["bookingCode"]]
        if any(b["statusId"] != 15 for _, b in legs):
            raise HttpError(409, "Esta cobrança não está aguardando pagamento.")
        for doc_id, leg in legs:
            self.put_booking(doc_id, dict(leg, statusId=status))
        return {"bookingCode": booking["bookingCode"], "statusId": status}

    def free_seats(self, trip_id, count):
        """The first count free seats of a trip, front to back, lower deck first."""
        taken = self.taken(trip_id)
        kind = self.bus_types[self.buses[self.schedules[trip_id // 1000000]["busId"]]["busTypeId"]]
        free = [(s["decker"], s["number"]) for d in (1, 2) for s in self.seat_layout(kind, d)
                if (s["decker"], s["number"]) not in taken]
        if len(free) < count:
            raise HttpError(400, "Não há assentos suficientes nesta viagem.")
        return free[:count]

    def new_code(self):
        alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        codes = {b["bookingCode"] for b in self.store.docs("bookings").values()}
        while True:
            code = "".join(secrets.choice(alphabet) for _ in range(6))
            if code not in codes:
                return code

    def make_booking(self, user, trip_id, passengers, seats, status, code, discount=0.0, obs=""):
        """A booking of one trip (one leg), stored as the Firestore "bookings" document the app reads:
        core.domain.TripBought plus the owner's uidFirebase. seats: (decker, number) per passenger."""
        trip = self.trip(trip_id)
        booking_id = 1 + max([b["id"] for b in self.store.docs("bookings").values()] or [0])
        value = round(trip["ticketValue"] * len(passengers), 2)
        keep = ("id", "address", "name", "city", "latitude", "longitude")
        doc = {"id": booking_id, "bookingCode": code, "discountValue": discount, "tripId": trip_id,
               "trip": {"departure": {k: trip["departure"][k] for k in keep},
                        "arrival": {k: trip["arrival"][k] for k in keep}, "bus": trip["bus"],
                        "ticketValue": trip["ticketValue"], "etd": trip["etd"], "eta": trip["eta"],
                        "idEucatur": 0, "tripsStop": trip["tripsStop"], "busCompanyId": trip["busCompanyId"]},
               "seats": len(passengers), "obs": obs, "statusId": status, "value": value,
               "totalValue": round(max(value - discount, 0), 2), "userId": user["id"], "refunded": False,
               "invoiceId": "", "pixQrcode": "", "pixQrcodeBase64": "", "uidFirebase": user["uidFirebase"],
               "passengers": [{"passengerId": p["id"], "name": p["name"], "decker": d, "seatNumber": n,
                               "seatNumberConnection": 0, "deckerConnection": 0, "locatorConnection": "",
                               # Partner companies issue a locator to board with; own trips board with the QR code.
                               "locator": "%06d%02d" % (booking_id, i + 1) if trip["partner"] else ""}
                              for i, (p, (d, n)) in enumerate(zip(passengers, seats))]}
        self.put_booking(str(booking_id), doc)
        # Each ticket's QR code image (Storage bookings/<code>-<passengerId>.jpg, shown on the ticket).
        for p in passengers:
            ticket = "%s-%d" % (code, p["id"])
            self.files["bookings/%s.jpg" % ticket] = (base64.b64decode(qr_png(ticket)), "image/png")
        return doc

    def seed_bookings(self):
        today = datetime.datetime.now(BRT).date()
        for seed in load("bookings"):
            user = self.users[seed["user"]]
            day = today + datetime.timedelta(days=seed["daysFromToday"])
            trip_id = seed["schedule"] * 1000000 + (day - EPOCH_DAY).days * 10 + seed["slot"]
            people = [self.passengers[i] for i in seed["passengers"]]
            self.make_booking(user, trip_id, people, self.free_seats(trip_id, len(people)), seed["statusId"],
                              seed["code"])

class CouponError(HttpError):
    """A refused coupon: 400 with {"erro": reason} on the coupon route, the reason in a booking."""

    def __init__(self, reason):
        super().__init__(400, reason)


def load_coupons(state):
    return {c["code"].upper(): dict(c, id=i + 1) for i, c in enumerate(state.coupon_seed)}


def luhn(number):
    if not 13 <= len(number) <= 19:
        return False
    digits = [int(d) for d in reversed(number)]
    return sum(d if i % 2 == 0 else (d * 2 - 9 if d > 4 else d * 2) for i, d in enumerate(digits)) % 10 == 0


def pix_code(code, total):
    """A PIX "copia e cola" text (EMV fields, ending with its CRC16 as the standard asks)."""
    def emv(tag, value):
        return "%s%02d%s" % (tag, len(value), value)
    account = emv("00", "br.gov.bcb.pix") + emv("01", "pix@eldatec.com.br")
    text = emv("00", "01") + emv("26", account) + emv("52", "0000") + emv("53", "986") + \
        emv("54", "%.2f" % total) + emv("58", "BR") + emv("59", "ELDATEC PASSAGENS") + emv("60", "SAO PAULO") + \
        emv("62", emv("05", code)) + "6304"
    crc = 0xFFFF
    for byte in text.encode():
        crc ^= byte << 8
        for _ in range(8):
            crc = ((crc << 1) ^ 0x1021 if crc & 0x8000 else crc << 1) & 0xFFFF
    return text + "%04X" % crc


def qr_png(text, size=29, scale=6):
    """A base64 PNG of a QR-like square: three finder marks and cells taken from the text's hash (a
    picture for the screen, not a readable QR code)."""
    bits = "".join(format(b, "08b") for b in hashlib.sha256(text.encode()).digest() * 4)
    corners = ((0, 0), (size - 7, 0), (0, size - 7))

    def pixel(x, y):
        cx, cy = x // scale, y // scale
        corner = next(((ox, oy) for ox, oy in corners if 0 <= cx - ox < 7 and 0 <= cy - oy < 7), None)
        if corner:
            dark = max(abs(cx - corner[0] - 3), abs(cy - corner[1] - 3)) != 2
        else:
            dark = bits[(cy * size + cx) % len(bits)] == "1"
        return b"\x00\x00\x00" if dark else b"\xff\xff\xff"

    return base64.b64encode(png(size * scale, size * scale, pixel)).decode()


def valid_cpf(cpf):
    """The two check digits of a Brazilian CPF."""
    if len(cpf) != 11 or cpf == cpf[0] * 11:
        return False
    for size in (9, 10):
        total = sum(int(d) * (size + 1 - i) for i, d in enumerate(cpf[:size]))
        if (total * 10 % 11) % 10 != int(cpf[size]):
            return False
    return True


# ---- HTTP -----------------------------------------------------------------------------------------

STATE = None
# (method, path pattern, handler name, kind): kind "fb" = Firebase stand-ins' JSON body; "rest" = the
# app's REST routes, called as handler(headers, body, query, *path groups) after the token check.
ROUTES = []


def route(method, pattern, kind="rest"):
    def register(fn):
        ROUTES.append((method, re.compile("^/" + pattern + "$"), fn, kind))
        return fn
    return register


for _name, _path in [("sign_up", "signUp"), ("sign_in", "signIn"), ("refreshed", "token"),
                     ("sign_in_with_credential", "signInWithCredential"), ("unlink", "unlink"),
                     ("password_reset", "sendPasswordReset")]:
    ROUTES.append(("POST", re.compile("^/fb/auth/%s$" % _path), getattr(State, _name), "fb"))
for _name, _path in [("fs_query", "query"), ("fs_get", "get"), ("fs_add", "add"), ("fs_set", "set"),
                     ("fs_update", "update"), ("fs_delete", "delete")]:
    ROUTES.append(("POST", re.compile("^/fb/firestore/%s$" % _path), getattr(State, _name), "fb"))
for _name, _path in [("subscribe", "messaging/subscribe"), ("unsubscribe", "messaging/unsubscribe"),
                     ("send", "messaging/send"), ("receive", "messaging/receive"),
                     ("event", "analytics/event")]:
    ROUTES.append(("POST", re.compile("^/fb/%s$" % _path), getattr(State, _name), "fb"))

route("POST", "users")(State.create_user)
route("PUT", "users/me/phone")(State.save_phone)
route("POST", "customers")(State.add_customer)
route("PUT", "customers/me")(State.update_customer)


@route("GET", "users/me")
def get_user(state, headers, body, query):
    uid = state.uid_of(headers)
    return next((u for u in state.users.values() if u["uidFirebase"] == uid), None)  # None -> 204


@route("GET", "customers/me")
def get_customer(state, headers, body, query):
    return state.customer_of(state.user_of(headers))  # None -> 204


@route("GET", r"trips/(\d+)/seats")
def trip_seats(state, headers, body, query, trip_id):
    state.uid_of(headers)
    seats = state.seats(int(trip_id), int(query.get("decker", 1)))
    return seats or None


@route("GET", "seat-map")
def seat_map(state, headers, body, query):
    state.uid_of(headers)
    answer = {}
    for leg, key in (("Depart", "departTripId"), ("Return", "returnTripId")):
        for deck, decker in (("First", 1), ("Second", 2)):
            seats = state.seats(int(query[key]), decker) if query.get(key) else []
            answer["busSeatingMap%sTrip%sDecker" % (leg, deck)] = {"busMapSeats": seats} if seats else None
            # The schedules have no connections, so connection legs are always absent.
            answer["busSeatingMap%sTripConnection%sDecker" % (leg, deck)] = None
    return answer


@route("POST", "seats")
def add_seats(state, headers, body, query):
    """Each SeatOut gives the seats, in passenger order, for the next booking of its code (going
    first, then return). Seats held by anyone else refuse the whole change with 400."""
    user = state.user_of(headers)
    changes, used = [], {}
    for out in body:
        bookings = state.bookings_of(user, out["bookingCode"])
        index = used.get(out["bookingCode"], 0)
        used[out["bookingCode"]] = index + 1
        if index >= len(bookings):
            raise HttpError(400, "NO_SUCH_BOOKING")
        doc_id, booking = bookings[index]
        taken = state.taken(booking["tripId"], but_code=booking["bookingCode"])
        chosen = [(p["decker"], p["seatNumber"]) for p in out["passengersSeats"]]
        if booking["statusId"] in DEAD or len(chosen) != len(booking["passengers"]) or \
                len(set(chosen)) != len(chosen) or any(c in taken for c in chosen):
            raise HttpError(400, "SEAT_UNAVAILABLE")
        changes.append((doc_id, booking, chosen))
    for doc_id, booking, chosen in changes:
        passengers = [dict(p, decker=d, seatNumber=n) for p, (d, n) in zip(booking["passengers"], chosen)]
        state.put_booking(doc_id, dict(booking, passengers=passengers))
    return {}


@route("POST", "groups")
def create_group(state, headers, body, query):
    """A group-trip suggestion, kept as a Firestore "groups" document that starts under review (11)."""
    user = state.user_of(headers)
    settings = next(iter(state.store.docs("settings").values()))
    if body["departureCityId"] not in state.cities or body["arrivalCityId"] not in state.cities or \
            body["departureCityId"] == body["arrivalCityId"]:
        raise HttpError(400, "INVALID_CITY")
    if body["seats"] < settings["minSeatsToCreateGroupTrip"]:
        raise HttpError(400, "TOO_FEW_SEATS")
    if body["departDate"] - wall_ms() < settings["maxDaysToCreateGroupTrip"] * DAY_MS:
        raise HttpError(400, "TOO_SOON")
    group_id = 1 + max([g["id"] for g in state.store.docs("groups").values()] or [0])
    state.store.write("groups", str(group_id), {
        "id": group_id, "userId": user["id"], "departureCityId": body["departureCityId"],
        "arrivalCityId": body["arrivalCityId"], "departureCity": state.city(body["departureCityId"]),
        "arrivalCity": state.city(body["arrivalCityId"]), "departDate": body["departDate"],
        "seats": body["seats"], "note": body.get("note", ""), "statusId": 11})
    return {}


@route("POST", r"bookings/([^/]+)/cancel")
def cancel_booking(state, headers, body, query, code):
    """The customer cancels every leg of a booking code; what was paid returns as wallet credit
    (so the booking counts as refunded)."""
    user = state.user_of(headers)
    bookings = state.bookings_of(user, code)
    if not bookings:
        raise HttpError(404, "Reserva não encontrada")
    if any(b["statusId"] in DEAD for _, b in bookings):
        return Text(400, "Esta reserva já foi cancelada.")
    if any(b["statusId"] == 5 or b["trip"]["etd"] < wall_ms() for _, b in bookings):
        return Text(400, "Esta viagem já foi realizada.")
    if any(b["statusId"] not in (3, 8, 14) for _, b in bookings):
        return Text(406, "")
    days = next(iter(state.store.docs("settings").values()))["maxDaysToCancelBooking"]
    if any(b["trip"]["etd"] - wall_ms() < days * DAY_MS for _, b in bookings):
        return Text(400, "O cancelamento só é permitido até %d dia(s) antes da partida." % days)
    for doc_id, booking in bookings:
        state.put_booking(doc_id, dict(booking, statusId=7, refunded=True))
    state.credit(user, round(sum(b["totalValue"] for _, b in bookings), 2), "Cancelamento da reserva %s" % code)
    return {}


@route("POST", r"bookings/([^/]+)/refund")
def refund_booking(state, headers, body, query, code):
    """Gives back what was paid for a booking not yet refunded (also one the company cancelled),
    as wallet credit, and leaves it cancelled by the customer."""
    user = state.user_of(headers)
    bookings = state.bookings_of(user, code)
    if not bookings:
        raise HttpError(404, "Reserva não encontrada")
    if any(b["refunded"] for _, b in bookings):
        return Text(406, "Reserva já estornada.")
    if any(b["statusId"] == 5 or b["trip"]["etd"] < wall_ms() for _, b in bookings):
        return Text(406, "Esta viagem já foi realizada e não pode ser estornada.")
    for doc_id, booking in bookings:
        state.put_booking(doc_id, dict(booking, statusId=7, refunded=True))
    state.credit(user, round(sum(b["totalValue"] for _, b in bookings), 2), "Estorno da reserva %s" % code)
    return {}


@route("GET", "passengers")
def list_passengers(state, headers, body, query):
    user = state.user_of(headers)
    return [dict(p, selected=False) for p in sorted(state.passengers.values(), key=lambda p: p["id"])
            if p["userId"] == user["id"]]


@route("POST", "passengers")
def add_passenger(state, headers, body, query):
    user = state.user_of(headers)
    if not (body.get("name") or "").strip() or not (body.get("idNumber") or "").strip():
        raise HttpError(400, "Nome e documento são obrigatórios.")
    cpf = re.sub(r"\D", "", body.get("cpf") or "")
    if cpf and not valid_cpf(cpf):
        raise HttpError(400, "CPF inválido.")
    passenger = {"id": max(state.passengers, default=0) + 1, "userId": user["id"], "name": body["name"].strip(),
                 "idType": body.get("idType") or "RG", "idNumber": body["idNumber"].strip(),
                 "idIssuer": body.get("idIssuer") or "", "cpf": cpf or None, "birthdate": body.get("birthdate") or 0}
    state.passengers[passenger["id"]] = passenger
    return dict(passenger, selected=False)


@route("DELETE", r"passengers/(\d+)")
def delete_passenger(state, headers, body, query, passenger_id):
    user = state.user_of(headers)
    passenger = state.passengers.get(int(passenger_id))
    if passenger is None or passenger["userId"] != user["id"]:
        raise HttpError(404, "Passageiro não encontrado.")
    if any(p["passengerId"] == passenger["id"] for b in state.store.docs("bookings").values() for p in b["passengers"]):
        raise HttpError(400, "Este passageiro já está em uma reserva.")
    del state.passengers[passenger["id"]]
    return {}


@route("GET", r"trips/(\d+)")
def get_trip(state, headers, body, query, trip_id):
    state.uid_of(headers)
    return state.trip(int(trip_id))


@route("GET", r"trips/key/([^/]+)")
def get_trip_by_key(state, headers, body, query, key):
    state.uid_of(headers)
    if not re.fullmatch(r"TB-\d+", key):
        raise HttpError(404, "TRIP_NOT_FOUND")
    trip = state.trip(int(key[3:]))
    if trip["dateTotalbus"] != key:
        raise HttpError(404, "TRIP_NOT_FOUND")
    return trip


@route("GET", "discounts/first-trip")
def first_trip_discount(state, headers, body, query):
    user = state.user_of(headers)
    trips = state.legs(query)
    value = state.first_trip_discount(user, trips, int(query.get("passengers") or 1))
    return {"discountValue": value} if value else None


@route("GET", r"coupons/([^/]+)")
def check_coupon(state, headers, body, query, code):
    user = state.user_of(headers)
    trips = state.legs(query)
    try:
        coupon = state.coupon(user, unquote(code), sum(t["ticketValue"] for t in trips))
    except CouponError as e:
        return Answer(400, {"erro": e.error})
    return {"coupon": {k: coupon[k] for k in ("id", "value", "percentage")}, "erro": ""}


@route("GET", r"users/([^/]+)/cards")
def list_cards(state, headers, body, query, uid):
    user = state.user_of(headers)
    if unquote(uid) != user["uidFirebase"]:
        raise HttpError(403, "FORBIDDEN")
    return [state.payment(card) for card in state.cards if card["uid"] == user["uidFirebase"]]


@route("POST", "bookings")
def create_booking(state, headers, body, query):
    user = state.user_of(headers)
    try:
        return state.book(user, body["bookingDataRequest"], body["paymentData"])
    except HttpError as e:
        if e.status != 400:
            raise
        return Answer(400, {"booking": None, "error": {"code": 400, "message": e.error}, "codeCoupon": ""})


@route("POST", r"pix/(\d+)/pay")
def pix_paid(state, headers, body, query, booking_id):
    """The bank's notice that a PIX charge was paid (no token: it is not the app calling)."""
    return state.pix_notice(int(booking_id))


@route("POST", r"pix/(\d+)/expire")
def pix_expired(state, headers, body, query, booking_id):
    """The bank's notice that a PIX charge expired unpaid: the booking is cancelled and frees its seats."""
    return state.pix_notice(int(booking_id), 4)


@route("GET", "integrations/trips")
def partner_trips(state, headers, body, query):
    """Partner (Totalbus) trips of a route on a day, also added to the "trips" collection."""
    try:
        day = datetime.datetime.strptime(query["date"], "%Y-%m-%d").replace(tzinfo=datetime.timezone.utc)
        from_city, to_city = int(query["departureId"]), int(query["arrivalId"])
    except (KeyError, ValueError):
        return {"trips": [], "error": "Parâmetros inválidos para a busca de viagens parceiras."}
    start = int(day.timestamp() * 1000)
    trips = state.cache_trips(start, start + DAY_MS, from_city, to_city, partner="totalbus")
    return {"trips": trips, "error": ""}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        if os.environ.get("BACKEND_LOG"):
            sys.stderr.write("%s %s\n" % (self.address_string(), fmt % args))

    def do_GET(self):
        self.dispatch("GET")

    def do_HEAD(self):
        self.dispatch("HEAD")

    def do_POST(self):
        self.dispatch("POST")

    def do_PUT(self):
        self.dispatch("PUT")

    def do_DELETE(self):
        self.dispatch("DELETE")

    def dispatch(self, method):
        url = urlsplit(self.path)
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length) if length else b""
        try:
            if url.path.startswith("/fb/storage/o/"):
                return self.storage(method, unquote(url.path[len("/fb/storage/o/"):]), raw)
            query = {k: v[-1] for k, v in parse_qs(url.query).items()}
            for verb, pattern, fn, kind in ROUTES:
                match = pattern.match(url.path)
                if match and verb == method:
                    body = json.loads(raw.decode("utf-8")) if raw.strip() else {}
                    with STATE.lock:
                        if kind == "fb":
                            answer = fn(STATE, body)
                        else:
                            answer = fn(STATE, self.headers, body, query, *match.groups())
                    if isinstance(answer, Answer):
                        return self.reply(answer.status, answer.body)
                    if isinstance(answer, Text):
                        return self.reply(answer.status, answer.text, "text/plain; charset=utf-8")
                    return self.reply(200 if answer is not None else 204, answer)
            raise HttpError(404, "NO_ROUTE")
        except HttpError as e:
            self.reply(e.status, {"error": e.error})
        except (ValueError, KeyError, TypeError) as e:
            self.reply(400, {"error": "BAD_REQUEST: %s" % e})

    def storage(self, method, path, raw):
        with STATE.lock:
            if method == "PUT":
                kind = self.headers.get("Content-Type") or "application/octet-stream"
                STATE.files[path] = (raw, kind)
                return self.reply(200, {"name": path, "size": len(raw)})
            if path not in STATE.files:
                raise HttpError(404, "OBJECT_NOT_FOUND")
            data, kind = STATE.files[path]
        self.send_response(200)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        if method != "HEAD":
            self.wfile.write(data)

    def reply(self, status, answer, kind="application/json; charset=utf-8"):
        if isinstance(answer, str):
            data = answer.encode("utf-8")
        else:
            data = b"" if status == 204 else json.dumps(answer, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)


def main():
    global STATE
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8099)
    parser.add_argument("--host", default="127.0.0.1")
    args = parser.parse_args()
    STATE = State()
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    server.daemon_threads = True
    print("listening on %d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
