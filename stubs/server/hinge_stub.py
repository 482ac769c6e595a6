#!/usr/bin/env python3
"""Stand-in for the Hinge backend, Instagram's recent-media API and Google's reverse geocoder:
written for this app (the JSON of its own models/**), serving from its own stored state on loopback only.

    python3 stubs/server/hinge_stub.py --port 8765 --state /tmp/hinge_state.json

Hinge paths live under /api/v1/ and /profile/api/v1/ (the main and profile base URLs),
Instagram under /v1/users/self/media/recent/, the geocoder under /maps/api/geocode/json, and
Facebook's Graph (the user's profile, place, albums and photos, by access token) under /graph/,
and the photos' art (a plain square of one colour a photo) under /img/ and /ig/.
"""
import argparse
import base64
import functools
import hashlib
import hmac
import json
import math
import os
import re
import threading
import time
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
LAYER_KEY = b"zenradex-layer-dev-key"
LIKE_MIN = 3            # the app rates 4 for a like and 2 for a pass
IG_PAGE = 4
ERROR_INVALID_GEO, ERROR_USER_NOT_ELIGIBLE = 601, 602
NOW_SAY_HI = "You're a Match! Now say hi."
# The art of a photo (seed, Facebook album, Instagram): a plain square of the size the answers give, one
# colour per photo (its small picture alike), the next colour for the next photo of a series (anna1, anna2).
PHOTO_COLOURS = ["00897B", "3949AB", "8E24AA", "F4511E", "43A047", "6D4C41",
                 "D81B60", "0097A7", "5E35B1", "827717", "546E7A", "EF6C00"]


@functools.lru_cache(maxsize=None)  # a photo's art never changes; the same few names are asked for again and again
def photo_art(name, size):
    key = re.sub(r"(_[ns])?\.\w+$", "", name)
    rgb = bytes.fromhex(PHOTO_COLOURS[(zlib.crc32(key[:-1].encode()) + ord(key[-1])) % len(PHOTO_COLOURS)])
    return b"".join(
        [b"\x89PNG\r\n\x1a\n"] + [len(d).to_bytes(4, "big") + t + d + zlib.crc32(t + d).to_bytes(4, "big") for t, d in (
            (b"IHDR", size.to_bytes(4, "big") * 2 + bytes([8, 2, 0, 0, 0])),
            (b"IDAT", zlib.compress((b"\x00" + rgb * size) * size)), (b"IEND", b""))])


class HttpError(Exception):
    def __init__(self, status, msg, err_code=0):
        super().__init__(msg)
        self.status, self.msg, self.err_code = status, msg, err_code


class Store:
    def __init__(self, path, seed_path, base):
        self.path, self.lock, self.base = path, threading.RLock(), base
        if path and os.path.exists(path):
            with open(path) as f:
                self.s = json.load(f)
        else:
            with open(seed_path) as f:
                seed = json.load(f)
            users = {}
            for fb in seed["facebook"]:
                u = dict(fb)
                place = self.place_named(seed, fb.get("place"))
                u.update(lat=place["lat"] if place else 0.0, lng=place["lng"] if place else 0.0,
                         location_string=place["name"] if place else None, email=None, play_mode="R",
                         event_ids=[], instagram=fb.get("instagram"))
                for ph in u["photos"] + u.get("facebook_photos", []):  # Facebook's address: {owner}_{photo id}_{size}
                    if ph.get("service", "fb") == "fb":
                        ph.update(source="%s/img/%s_%s_n.jpg" % (base, u["fbid"], ph["id"]),
                                  picture="%s/img/%s_%s_s.jpg" % (base, u["fbid"], ph["id"]))
                users[u["fbid"]] = u
            self.s = {"seed": {k: seed[k] for k in seed if k != "facebook"}, "users": users, "ratings": {},
                      "potentials": {}, "matches": {}, "blocks": [], "reports": [], "metrics": [],
                      "activity": [], "events": {e["id"]: dict(e, attendees=[]) for e in seed["events"]}, "seq": 0}
            self.save()

    @staticmethod
    def place_named(seed, name):
        return next((p for p in seed["places"] if p["name"] == name), None)

    def save(self):
        if self.path:
            tmp = self.path + ".tmp"
            with open(tmp, "w") as f:
                json.dump(self.s, f)
            os.replace(tmp, self.path)

    def next_id(self, prefix):
        self.s["seq"] += 1
        return "%s%d" % (prefix, self.s["seq"])


def now():
    return int(time.time())


def b64url(data):
    return base64.urlsafe_b64encode(data).rstrip(b"=").decode()


def layer_identity_token(fbid, nonce):
    header = b64url(json.dumps({"typ": "JWT", "alg": "HS256"}, separators=(",", ":")).encode())
    payload = b64url(json.dumps({"prn": str(fbid), "nce": nonce, "iat": now()}, separators=(",", ":")).encode())
    sig = hmac.new(LAYER_KEY, (header + "." + payload).encode(), hashlib.sha256).digest()
    return header + "." + payload + "." + b64url(sig)


def distance_km(lat1, lng1, lat2, lng2):
    p1, p2 = math.radians(lat1), math.radians(lat2)
    dp, dl = p2 - p1, math.radians(lng2 - lng1)
    a = math.sin(dp / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
    return 6371.0 * 2 * math.asin(math.sqrt(a))


def version_tuple(v):
    return tuple(int(x) for x in re.findall(r"\d+", v or ""))


class Hinge:
    """The Hinge backend's jobs, over the Store's state."""

    def __init__(self, store):
        self.st = store

    @property
    def s(self):
        return self.st.s

    # ---- lookups ----
    def place_at(self, lat, lng):
        places = self.s["seed"]["places"]
        best = min(places, key=lambda p: distance_km(lat, lng, p["lat"], p["lng"]))
        return best if distance_km(lat, lng, best["lat"], best["lng"]) <= self.s["seed"]["service_radius_km"] else None

    def in_service(self, lat, lng):
        place = self.place_at(lat, lng)
        return place is not None and place["in_service"]

    def user(self, fbid, token, registered=True):
        u = self.s["users"].get(fbid)
        if u is None:
            raise HttpError(404, "Unknown user %s" % fbid)
        if token != u["token"]:
            raise HttpError(401, "Invalid token")
        if registered and not u["registered"]:
            raise HttpError(403, "User is not registered")
        return u

    @staticmethod
    def age(u):
        return time.gmtime().tm_year - u["birth_year"]

    def labelled(self, kind, ids):
        values = {v["id"]: v for v in self.s["seed"]["possible_values"][kind]}
        return [values[i] for i in ids if i in values]

    def height(self, u):
        h = self.labelled("height", [u["profile"]["height"]])
        return h[0] if h else None

    @staticmethod
    def main_picture(u):
        p = u["photos"][0] if u["photos"] else None
        return {"source": p["source"], "picture": p.get("picture", p["source"])} if p else None

    def subject(self, u, self_view=False):
        pr = u["profile"]
        d = {"fbid": u["fbid"], "first_name": u["first_name"], "last_name": u["last_name"], "gender": u["gender"],
             "orientation": u["preferences"]["orientation"], "age": self.age(u), "work": u["work"],
             "location": u["location_string"], "hometown": u["hometown"], "education": u["education"],
             "ethnicity": self.labelled("ethnicity", pr["ethnicity"]), "religion": self.labelled("religion", pr["religion"]),
             "height": self.height(u), "main_picture": self.main_picture(u), "chat_enabled": 3, "active": True,
             "hinge_user": u["registered"], "play_mode": u["play_mode"], "event_id_list": u["event_ids"],
             "profile_info": {"about_me": pr["about_me"], "tags": self.labelled("tags", pr["tags"]), "photos": [],
                              "open_to": self.labelled("open_to", pr["open_to"])},
             "hinge_friends_count": len([f for f in u["friends"] if self.s["users"].get(f, {}).get("registered")]),
             "match_count": len(self.matches_of(u["fbid"])), "likes": [], "seg_tags": []}
        if self_view:  # the user's shot clock (v2) starts the first time the app reads the user's own data
            d["cal"] = {"shot_clock_v2_start_timestamp": u.setdefault("shot_clock_start", now())}
        if self_view and u.get("instagram") and u["instagram"].get("linked", True):  # linked: signed in from Hinge
            d.update(instagram_id=u["instagram"]["id"], instagram_token=u["instagram"]["token"])
        return d

    def friend(self, fbid):
        f = self.s["users"][fbid]
        pic = self.main_picture(f)
        return {"fbid": fbid, "first_name": f["first_name"], "last_name": f["last_name"], "hinge_user": f["registered"],
                "picture": pic["picture"] if pic else None, "main_picture": pic}

    def mutual_friends(self, a, b):
        return [f for f in a["friends"] if f in b["friends"] and f in self.s["users"]]

    def degree(self, a, b):
        if b["fbid"] in a["friends"]:
            return 1
        return 2 if self.mutual_friends(a, b) else -1

    # ---- potentials, ratings, matches ----
    @staticmethod
    def interested(a, b):
        o = a["preferences"]["orientation"]
        return o == "B" or (o == "G") == (a["gender"] == b["gender"])

    def blocked(self, a, b):
        return [a, b] in self.s["blocks"] or [b, a] in self.s["blocks"]

    def matches_of(self, fbid):
        return [m for m in self.s["matches"].values() if fbid in m["users"]]

    def match_between(self, a, b):
        return next((m for m in self.matches_of(a) if b in m["users"]), None)

    def candidates(self, u):
        out = []
        for v in self.s["users"].values():
            if (v["fbid"] == u["fbid"] or not v["registered"] or v.get("waitlisted")
                    or self.blocked(u["fbid"], v["fbid"]) or v["fbid"] in self.s["ratings"].get(u["fbid"], {})
                    or self.match_between(u["fbid"], v["fbid"])):
                continue
            prefs = u["preferences"]
            km = distance_km(u["lat"], u["lng"], v["lat"], v["lng"])
            if (self.interested(u, v) and self.interested(v, u) and prefs["min_age"] <= self.age(v) <= prefs["max_age"]
                    and km <= prefs["radius"] * 1.609344):
                out.append((v, km))
        out.sort(key=lambda vk: (self.degree(u, vk[0]) < 0, self.degree(u, vk[0]), vk[1]))
        return [v for v, _ in out]

    def pool_status(self, u, cands):
        if u.get("waitlisted"):
            return "PENDING"
        return "AVAILABLE" if cands else "NONE"

    def potential(self, u, v, priority):
        pid = next((k for k, p in self.s["potentials"].items() if p["player"] == u["fbid"] and p["subject"] == v["fbid"]), None)
        if pid is None:
            pid = self.st.next_id("pot")
            self.s["potentials"][pid] = {"player": u["fbid"], "subject": v["fbid"]}
        return {"id": pid, "priority": priority, "degree": self.degree(u, v), "subject": self.subject(v),
                "mutual_friends": [self.friend(f) for f in self.mutual_friends(u, v)], "rated": False, "saved": False,
                "subject_saved_user": False}

    def match_json(self, m, viewer):
        other = self.s["users"][next(f for f in m["users"] if f != viewer)]
        return {"id": m["id"], "subject": {"fbid": other["fbid"], "first_name": other["first_name"],
                                           "last_name": other["last_name"], "gender": other["gender"], "chat_enabled": 3,
                                           "main_picture": self.main_picture(other), "recent": now() - m["created"] < 86400},
                "match_date": m["created"], "created_timestamp": m["created"], "last_chat_timestamp": m["last_activity"],
                "blocked": m["removed"] is not None and m.get("blocked_by") is not None, "unread": True, "current": True,
                "status": True, "message": NOW_SAY_HI,
                "removed_timestamp": None if m["removed"] is None else str(m["removed"]),
                "nudge": {"can_nudge": False, "nudge_timestamp": 0, "match_has_been_nudged": False, "nudge_text": None}}

    def event_json(self, e, fbid):
        d = {k: e[k] for k in ("id", "name", "location", "start_datetime", "end_datetime", "checkinable", "public", "active")}
        d["attending"] = fbid in e["attendees"]
        return d

    # ---- endpoints ----
    def register(self, fbid, token, body):
        u = self.s["users"].get(fbid)
        if u is None:
            raise HttpError(404, "Unknown Facebook user %s" % fbid)
        if (body.get("token") or token) != u["token"]:
            raise HttpError(401, "Invalid token")
        lat, lng = float(body.get("lat") or 0), float(body.get("lng") or 0)
        error = None
        if self.age(u) < 18:
            error = (ERROR_USER_NOT_ELIGIBLE, "Not eligible", "You must be 18 or older to use Hinge.")
        elif not self.in_service(lat, lng):
            error = (ERROR_INVALID_GEO, "Not in your area yet", "Hinge is not available at this location yet.")
        if error:
            return {"success": False, "err_code": error[0], "msg": error[2],
                    "result": {"error": {"error_code": error[0], "message_title": error[1], "message_text": error[2]}}}
        place = self.place_at(lat, lng)
        u.update(registered=True, lat=lat, lng=lng, location_string=body.get("location_string") or place["name"],
                 email=body.get("email"), play_mode=body.get("play_mode") or "R")
        if body.get("gender"):
            u["gender"] = body["gender"]
        if body.get("orientation"):
            u["preferences"]["orientation"] = body["orientation"]
        return {"success": True, "result": {"user": {"fbid": fbid, "age": self.age(u), "location": u["location_string"],
                                                     "info": self.subject(u)["profile_info"]}}}

    def app_data(self, fbid, token, query, version):
        u = self.user(fbid, token, registered=False)
        v = self.s["seed"]["versions"]
        result = {"version": {"version": v["current"],
                              "obsolete": bool(version) and version_tuple(version) < version_tuple(v["minimum"]),
                              "deprecated": bool(version) and version_tuple(version) < version_tuple(v["current"])}}
        if not u["registered"]:
            result["user_data"] = {"exists": False}
            return {"success": True, "result": result}
        since = int(query.get("delta_since_timestamp", ["1"])[0] or 1)
        cands = self.candidates(u)
        status = self.pool_status(u, cands)
        shown = [] if u.get("waitlisted") else cands
        p = u["preferences"]
        result["user_data"] = {
            "exists": True, "user": self.subject(u, True), "feedback_code": "fb-" + fbid, "feature": self.s["seed"]["features"],
            "user_preferences": {"gender": u["gender"], "orientation": p["orientation"], "allow_correspondence": True,
                                 "lat": u["lat"], "lng": u["lng"], "location_string": u["location_string"],
                                 "min_age": p["min_age"], "max_age": p["max_age"], "threshold": p.get("threshold", 4),
                                 "zipcode": p.get("zipcode"), "email": u["email"],
                                 **{k: p.get(k, True) for k in ("get_email_queue_match_reminders", "get_daily_batch_alerts",
                                                                 "get_weekly_digest", "get_email_pro_tips",
                                                                 "get_email_product_announcements",
                                                                 "get_events_and_promotions", "get_thursdater")}},
            "potential_matches": {"unlocked_potentials_count": len(shown), "potentials_pool_status": status},
            "matches": [self.match_json(m, fbid) for m in self.matches_of(fbid) if m["updated_ms"] > since],
            "events": [self.event_json(e, fbid) for e in self.s["events"].values()
                       if (e["public"] and e["active"]) or fbid in e["attendees"]]}
        result["get_ratings"] = {"subjects": [self.potential(u, c, i) for i, c in enumerate(shown)],
                                 "potentials_pool_status": status}
        return {"success": True, "result": result}

    def rate(self, fbid, token, pid, body):
        u = self.user(fbid, token)
        pot = self.s["potentials"].get(pid)
        if pot is None or pot["player"] != fbid or pot["subject"] != body.get("subject_fbid"):
            raise HttpError(404, "No such potential")
        other = pot["subject"]
        rating = int(body.get("rating", 0))
        self.s["ratings"].setdefault(fbid, {})[other] = rating
        matched = False
        if rating >= LIKE_MIN and self.s["ratings"].get(other, {}).get(fbid, 0) >= LIKE_MIN \
                and not self.match_between(fbid, other):
            t = now()
            mid = self.st.next_id("m")
            self.s["matches"][mid] = {"id": mid, "users": [fbid, other], "created": t, "last_activity": t,
                                      "updated_ms": t * 1000, "removed": None}
            matched = True
        cands = self.candidates(u)
        return {"success": True, "result": {"was_matched": matched, "unlocked_potentials_count": len(cands),
                                            "potentials_pool_status": self.pool_status(u, cands), "id": pid,
                                            "subject_fbid": other}}

    def own_match(self, fbid, mid):
        m = self.s["matches"].get(mid)
        if m is None or fbid not in m["users"]:
            raise HttpError(404, "No such match")
        return m

    def intro(self, fbid, token, mid, subject_fbid):
        u = self.user(fbid, token)
        m = self.own_match(fbid, mid)
        other = self.s["users"][next(f for f in m["users"] if f != fbid)]
        if subject_fbid and subject_fbid != other["fbid"]:
            raise HttpError(404, "Subject is not in this match")
        mutual = self.mutual_friends(u, other)
        schools = [e["school"]["name"] for e in u["education"]
                   if e["school"]["id"] in [o["school"]["id"] for o in other["education"]]]
        if mutual:
            text = "You and %s both know %s." % (other["first_name"], self.s["users"][mutual[0]]["first_name"])
        elif schools:
            text = "You and %s both went to %s." % (other["first_name"], schools[0])
        else:
            text = NOW_SAY_HI
        return {"success": True, "result": {"match_id": mid, "intro_text": text}}

    def profile_result(self, u, viewer=None):
        d = {"subject": self.subject(u, viewer is None), "photos": u["photos"],
             "cover": {"source": u["photos"][0]["source"]} if u["photos"] else None,
             "meta": {"about_me_max_length": 300}}
        if viewer is None:
            d.update(user=d["subject"], profile_possible_values=self.s["seed"]["possible_values"])
        else:
            mutual = self.mutual_friends(viewer, u)
            d.update(mutual_friends=[self.friend(f) for f in mutual], mutual_friend_count=len(mutual),
                     degree=self.degree(viewer, u))
        return {"success": True, "result": d}

    def subject_profile(self, fbid, token, object_id, subject_fbid):
        u = self.user(fbid, token)
        pot = self.s["potentials"].get(object_id)
        m = self.s["matches"].get(object_id)
        if pot and pot["player"] == fbid and pot["subject"] == subject_fbid and not self.blocked(fbid, subject_fbid):
            pass
        elif m and fbid in m["users"] and subject_fbid in m["users"] and m["removed"] is None:
            pass
        else:
            raise HttpError(403, "Profile not visible")
        return self.profile_result(self.s["users"][subject_fbid], u)

    def save_profile(self, fbid, token, body):
        u = self.user(fbid, token)
        pv = {k: {v["id"] for v in vals} for k, vals in self.s["seed"]["possible_values"].items()}
        about = body.get("about_me")
        if about is not None and len(about) > 300:
            return {"success": False, "msg": "About me is too long"}
        for key in ("tags", "religion", "ethnicity", "open_to"):
            unknown = [i for i in (body.get(key) or []) if i not in pv[key]]
            if unknown:
                return {"success": False, "msg": "Unknown %s %s" % (key, unknown)}
        if body.get("height") and body["height"] not in pv["height"]:
            return {"success": False, "msg": "Unknown height %s" % body["height"]}
        pr = u["profile"]
        if about is not None:
            pr["about_me"] = about
        for key in ("tags", "religion", "ethnicity", "open_to", "height"):
            if body.get(key) is not None:
                pr[key] = body[key]
        sub = self.subject(u, True)
        return {"success": True, "result": {"profile_info": sub["profile_info"],
                                            "education": [e["school"] for e in u["education"]],
                                            "first_name": u["first_name"], "height": sub["height"],
                                            "ethnicity": sub["ethnicity"], "religion": sub["religion"],
                                            "work": u["work"], "orientation": sub["orientation"]}}

    def save_photos(self, fbid, token, body):
        u = self.user(fbid, token)
        photos = body.get("photos") or []
        if not photos:
            return {"success": False, "msg": "At least one photo is required"}
        u["photos"] = photos
        if body.get("instagram_token"):
            u["instagram"] = dict(u.get("instagram") or {"photos": []}, token=body["instagram_token"],
                                  id=body.get("instagram_id"), linked=True)
        return {"success": True}

    def save_settings(self, fbid, token, body):
        u = self.user(fbid, token)
        lat, lng = float(body.get("lat") or u["lat"]), float(body.get("lng") or u["lng"])
        if not self.in_service(lat, lng):
            return {"success": False, "err_code": ERROR_INVALID_GEO, "msg": "Hinge is not available at this location yet."}
        u.update(lat=lat, lng=lng, location_string=body.get("location_string") or self.place_at(lat, lng)["name"],
                 email=body.get("email") or u["email"], play_mode=body.get("play_mode") or u["play_mode"],
                 gender=body.get("gender") or u["gender"])
        p = u["preferences"]
        for key in ("orientation", "zipcode", "threshold", "radius", "min_age", "max_age", "show_degrees",
                    "get_daily_batch_alerts", "get_email_pro_tips", "get_email_product_announcements",
                    "get_email_queue_match_reminders"):
            if body.get(key) not in (None, ""):
                p[key] = body[key]
        return {"success": True}

    def remove_match(self, fbid, token, mid, body):
        self.user(fbid, token)
        m = self.own_match(fbid, mid)
        if body.get("subject_fbid") not in m["users"] or body["subject_fbid"] == fbid:
            return {"success": False, "msg": "Subject is not in this match"}
        t = now()
        m.update(removed=t, updated_ms=int(time.time() * 1000))  # in ms: an app's delta sync since its last fetch sees it
        if "placement" in body:
            m["blocked_by"] = fbid
            self.s["blocks"].append([fbid, body["subject_fbid"]])
        else:
            m["expiration"] = body.get("expiration_type")
        return {"success": True}

    def report(self, fbid, token, reported, body):
        self.user(fbid, token)
        if reported not in self.s["users"]:
            return {"success": False, "msg": "Unknown user"}
        self.s["reports"].append(dict(body, reporter=fbid, reported=reported, time=now()))
        return {"success": True}

    def match_activity(self, fbid, token, mid, body):
        self.user(fbid, token)
        m = self.own_match(fbid, mid)
        m["last_activity"] = int(body.get("timestamp") or now())
        m["updated_ms"] = now() * 1000
        self.s["activity"].append(dict(body, fbid=fbid, match=mid))
        return {"success": True}

    def metric(self, fbid, token, body):
        self.user(fbid, token)
        if not body.get("name"):
            return {"success": False, "msg": "Metric needs a name"}
        self.s["metrics"].append(dict(body, fbid=fbid, time=now()))
        return {"success": True}

    def check_in(self, event_id, fbid, token, body):
        u = self.user(fbid, token)
        e = self.s["events"].get(event_id)
        if e is None:
            raise HttpError(404, "No such event")
        if not e["checkinable"] or (body.get("passcode") or "").strip().upper() != e["passcode"].upper():
            return {"success": False, "msg": "Wrong passcode"}
        if fbid not in e["attendees"]:
            e["attendees"].append(fbid)
            u["event_ids"].append(event_id)
        return {"success": True}

    def events(self, ident, token):
        if ident in self.s["events"]:
            return {"success": True, "result": {"objects": [self.event_json(self.s["events"][ident], None)]}}
        self.user(ident, token)
        return {"success": True, "result": {"objects": [self.event_json(e, ident) for e in self.s["events"].values()
                                                        if e["public"] and e["active"]]}}

    def layer_auth(self, fbid, token, body):
        self.user(fbid, token)
        if not body.get("nonce"):
            return {"success": False, "msg": "Missing nonce"}
        return {"success": True, "result": {"token": layer_identity_token(fbid, body["nonce"])}}

    # ---- Instagram and geocoder ----
    def instagram_recent(self, query):
        token = query.get("access_token", [None])[0]
        u = next((u for u in self.s["users"].values() if u.get("instagram") and u["instagram"]["token"] == token), None)
        if u is None:
            raise HttpError(400, "The access_token provided is invalid.")
        ig = u["instagram"]
        ids = ig["photos"]
        max_id = query.get("max_id", [None])[0]
        start = ids.index(max_id) + 1 if max_id in ids else 0
        page = ids[start:start + IG_PAGE]
        data = [{"type": "image", "id": pid, "user": {"id": ig["id"]},
                 "images": {"standard_resolution": {"url": "%s/ig/%s.jpg" % (self.st.base, pid),
                                                    "source": "%s/ig/%s.jpg" % (self.st.base, pid),
                                                    "width": 640, "height": 640}}} for pid in page]
        more = start + IG_PAGE < len(ids)
        return {"meta": {"code": 200}, "data": data,
                "pagination": {"next_max_id": page[-1], "next_url": None} if more else {}}

    def geocode(self, query):
        try:
            lat, lng = (float(x) for x in query.get("latlng", [""])[0].split(","))
        except ValueError:
            return {"status": "INVALID_REQUEST", "results": []}
        p = self.place_at(lat, lng)
        if p is None:
            return {"status": "ZERO_RESULTS", "results": []}
        comps = [{"long_name": c[0], "short_name": c[1], "types": [c[2], "political"]} for c in p["components"]]
        loc = {"lat": p["lat"], "lng": p["lng"]}
        box = {"northeast": {"lat": p["lat"] + 0.2, "lng": p["lng"] + 0.2},
               "southwest": {"lat": p["lat"] - 0.2, "lng": p["lng"] - 0.2}}
        return {"status": "OK", "results": [{
            "address_components": comps, "formatted_address": ", ".join(c[0] for c in p["components"][:2]),
            "geometry": {"location": loc, "location_type": "APPROXIMATE", "bounds": box, "viewport": box},
            "place_id": "place-" + p["name"].lower().replace(" ", "-"), "types": ["locality", "political"]}]}

    # ---- Facebook Graph ----
    def graph_place(self, name):
        p = Store.place_named(self.s["seed"], name)
        return p and {"id": "place-" + p["name"].lower().replace(" ", "-"), "name": p["name"],
                      "location": {"latitude": p["lat"], "longitude": p["lng"], "city": p["components"][0][0],
                                   "state": p["components"][1][1]}}

    @staticmethod
    def graph_photo(p):
        return {"id": p["id"], "picture": p.get("picture", p["source"]), "source": p["source"], "width": p["width"],
                "height": p["height"], "images": [{"source": p["source"], "width": p["width"], "height": p["height"]}]}

    def graph(self, path, query):
        """GET of a Graph node or edge, as the user whose access token it carries ("me")."""
        token = query.get("access_token", [None])[0]
        u = next((u for u in self.s["users"].values() if u["token"] == token), None)
        if u is None:
            raise HttpError(400, "Invalid OAuth access token.", 190)
        node, _, edge = re.sub(r"^/graph(/v\d+\.\d+)?/", "", path).strip("/").partition("/")
        # the user's Facebook photos: the seed's facebook_photos where given, else the photos chosen for Hinge
        photos = [self.graph_photo(p) for p in u.get("facebook_photos", u["photos"]) if p.get("service", "fb") == "fb"]
        place = self.graph_place(u.get("place"))
        if node in ("me", u["fbid"]) and not edge:
            out = {"id": u["fbid"], "first_name": u["first_name"], "last_name": u["last_name"],
                   "name": u["first_name"] + " " + u["last_name"], "gender": {"F": "female", "M": "male"}[u["gender"]],
                   "email": u["email"], "location": place and {"id": place["id"], "name": place["name"]}}
        elif node in ("me", u["fbid"]) and edge == "albums":
            return {"data": [{"id": u["fbid"] + "-profile", "name": "Profile Pictures", "type": "profile",
                              "count": len(photos)}] if photos else []}
        elif (node in ("me", u["fbid"]) and edge == "photos") or (node == u["fbid"] + "-profile" and edge == "photos"):
            return {"data": photos}
        elif place and node == place["id"] and not edge:
            out = place
        else:
            raise HttpError(400, "Unsupported get request.", 100)
        fields = set((query.get("fields", [""])[0] or ",".join(out)).split(",")) | {"id"}
        return {k: v for k, v in out.items() if k in fields and v is not None}


ROUTES = [  # (method, pattern, handler taking (api, match, token, query, body, headers))
    ("POST", r"users/([^/]+)/lat_lng_register/", lambda a, m, t, q, b, h: a.register(m[1], t, b)),
    ("GET", r"users/([^/]+)/init/", lambda a, m, t, q, b, h: a.app_data(m[1], t, q, h.get("X-Version"))),
    ("POST", r"users/([^/]+)/ratings/([^/]+)/", lambda a, m, t, q, b, h: a.rate(m[1], t, m[2], b)),
    ("GET", r"users/([^/]+)/matches/([^/]+)/", lambda a, m, t, q, b, h: a.intro(m[1], t, m[2], q.get("subject_fbid", [None])[0])),
    ("POST", r"users/([^/]+)/matches/([^/]+)/activity/", lambda a, m, t, q, b, h: a.match_activity(m[1], t, m[2], b)),
    ("GET", r"users/([^/]+)/me/", lambda a, m, t, q, b, h: a.profile_result(a.user(m[1], t))),
    ("POST", r"users/([^/]+)/me/", lambda a, m, t, q, b, h: a.save_profile(m[1], t, b)),
    ("POST", r"users/([^/]+)/me/profile_photos/", lambda a, m, t, q, b, h: a.save_photos(m[1], t, b)),
    ("GET", r"users/([^/]+)/profile/([^/]+)/", lambda a, m, t, q, b, h: a.subject_profile(m[1], t, m[2], q.get("subject_fbid", [None])[0])),
    ("POST", r"users/([^/]+)/preferences/", lambda a, m, t, q, b, h: a.save_settings(m[1], t, b)),
    ("POST", r"users/([^/]+)/savedlist/mutuals/remove/([^/]+)/", lambda a, m, t, q, b, h: a.remove_match(m[1], t, m[2], b)),
    ("POST", r"users/([^/]+)/report_player/([^/]+)/", lambda a, m, t, q, b, h: a.report(m[1], t, m[2], b)),
    ("POST", r"users/([^/]+)/record_metric/", lambda a, m, t, q, b, h: a.metric(m[1], t, b)),
    ("POST", r"users/([^/]+)/layer/auth/", lambda a, m, t, q, b, h: a.layer_auth(m[1], t, b)),
    ("POST", r"events/([^/]+)/checkin/([^/]+)/", lambda a, m, t, q, b, h: a.check_in(m[1], m[2], t, b)),
    ("GET", r"events/([^/]+)/?", lambda a, m, t, q, b, h: a.events(m[1], t)),
]


def make_handler(api):
    class Handler(BaseHTTPRequestHandler):
        def log_message(self, fmt, *args):
            pass

        def reply(self, status, obj, content_type="application/json; charset=utf-8"):
            data = obj if isinstance(obj, bytes) else json.dumps(obj).encode()
            self.send_response(status)
            self.send_header("Content-Type", content_type)
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)

        def handle_any(self, method):
            url = urlparse(self.path)
            query = parse_qs(url.query)
            length = int(self.headers.get("Content-Length") or 0)
            path = url.path
            try:
                body = json.loads(self.rfile.read(length) or b"{}") if length and not path.startswith("/graph/") else {}
            except ValueError:
                return self.reply(400, {"success": False, "msg": "Malformed JSON"})
            with api.st.lock:
                try:
                    if path.startswith("/graph/"):
                        if method != "GET":
                            raise HttpError(400, "Unsupported post request.", 100)
                        return self.reply(200, api.graph(path, query))
                    if path.rstrip("/") == "/v1/users/self/media/recent":
                        return self.reply(200, api.instagram_recent(query))
                    art = re.fullmatch(r"/(img|ig)/([^/]+)", path)
                    if art and method == "GET":
                        return self.reply(200, photo_art(art[2], 720 if art[1] == "img" else 640), "image/png")
                    if path == "/maps/api/geocode/json":
                        return self.reply(200, api.geocode(query))
                    hinge = re.fullmatch(r"(?:/profile)?/api/v1/(.*)", path)
                    for verb, pattern, fn in ROUTES if hinge else []:
                        m = re.fullmatch(pattern, hinge[1])
                        if m and verb == method:
                            out = fn(api, m, self.headers.get("X-Token"), query, body, self.headers)
                            out.setdefault("server_time", now())
                            out.setdefault("offset_GMT", "+00:00")
                            if method == "POST":
                                api.st.save()
                            return self.reply(200, out)
                    raise HttpError(404, "No route for %s %s" % (method, path))
                except HttpError as e:
                    if path.startswith("/graph/"):
                        return self.reply(e.status, {"error": {"message": e.msg, "type": "OAuthException",
                                                               "code": e.err_code}})
                    if path.startswith("/v1/"):
                        return self.reply(e.status, {"meta": {"code": e.status, "error_type": "OAuthException",
                                                              "error_message": e.msg}})
                    return self.reply(e.status, {"success": False, "msg": e.msg, "err_code": e.err_code,
                                                 "server_time": now()})

        def do_GET(self):
            self.handle_any("GET")

        def do_POST(self):
            self.handle_any("POST")

    return Handler


def main():
    ap = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    ap.add_argument("--port", type=int, default=int(os.environ.get("HINGE_STUB_PORT", "8765")))
    ap.add_argument("--state", default=os.environ.get("HINGE_STUB_STATE"),
                    help="JSON state file (made from the seed when missing; kept in memory when not given)")
    ap.add_argument("--seed", default=os.path.join(HERE, "seed.json"))
    args = ap.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), make_handler(Hinge(Store(args.state, args.seed, "http://127.0.0.1:%d" % args.port))))
    print("hinge stand-in listening on http://127.0.0.1:%d" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
