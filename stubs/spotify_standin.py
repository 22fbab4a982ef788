"""Local stand-in for Spotify's accounts service and Web API.

Serves on localhost only (127.0.0.1), for tests and the app's start command:
  - accounts service: sign-in without a password page (GET /authorize) and the
    PKCE (S256) authorization-code token exchange (POST /api/token);
  - the Web API endpoints the app reads (/v1/me, top tracks/artists, saved
    tracks/albums, recently played), computed from spotify_data.json;
  - solid-colour PNG pictures under /images/.

Usage: python3 stubs/spotify_standin.py PORT
"""
import base64
import hashlib
import json
import os
import secrets
import struct
import sys
import zlib
from datetime import datetime, timedelta, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlencode, urlparse

DATA_PATH = os.path.join(os.path.dirname(os.path.abspath(__file__)), "spotify_data.json")
with open(DATA_PATH, encoding="utf-8") as f:
    DATA = json.load(f)
ARTISTS = {a["id"]: a for a in DATA["artists"]}
ALBUMS = {a["id"]: a for a in DATA["albums"]}
TRACKS = {t["id"]: t for t in DATA["tracks"]}
RANGE_DAYS = {"short_term": 28, "medium_term": 182, "long_term": None}

CODES = {}   # code -> {client_id, redirect_uri, code_challenge, scope}
TOKENS = {}  # access token -> scope


def s256(verifier):
    digest = hashlib.sha256(verifier.encode("ascii")).digest()
    return base64.urlsafe_b64encode(digest).rstrip(b"=").decode("ascii")


def iso_days_ago(days):
    when = datetime.now(timezone.utc) - timedelta(days=days)
    return when.strftime("%Y-%m-%dT%H:%M:%SZ")


def png(name):
    """A 16x16 solid RGB PNG whose colour is derived from the name."""
    r, g, b = hashlib.sha256(name.encode("utf-8")).digest()[:3]

    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))

    row = b"\x00" + bytes((r, g, b)) * 16
    return (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", 16, 16, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * 16))
            + chunk(b"IEND", b""))


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    # ---- replies -------------------------------------------------------
    def send(self, status, body=b"", ctype="application/json", headers=()):
        self.send_response(status)
        for key, value in headers:
            self.send_header(key, value)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def send_json(self, status, obj):
        self.send(status, json.dumps(obj).encode("utf-8"))

    def api_error(self, status, message):
        self.send_json(status, {"error": {"status": status, "message": message}})

    # ---- object shapes -------------------------------------------------
    def image(self, item_id, size):
        host = self.headers.get("Host", "127.0.0.1")
        return {"url": f"http://{host}/images/{item_id}-{size}.png", "width": size, "height": size}

    @staticmethod
    def simple_artist(artist_id):
        a = ARTISTS[artist_id]
        return {"id": a["id"], "name": a["name"], "type": "artist"}

    def full_artist(self, artist_id):
        a = ARTISTS[artist_id]
        return dict(self.simple_artist(artist_id), images=[self.image(a["id"], 320)],
                    followers={"href": None, "total": a["followers"]},
                    genres=[], popularity=a["popularity"])

    def album(self, album_id):
        a = ALBUMS[album_id]
        return {"id": a["id"], "name": a["name"], "type": "album", "album_type": "album",
                "artists": [self.simple_artist(x) for x in a["artists"]],
                "images": [self.image(a["id"], 640), self.image(a["id"], 64)],
                "release_date": a["release_date"]}

    def track(self, track_id):
        t = TRACKS[track_id]
        return {"id": t["id"], "name": t["name"], "type": "track", "duration_ms": t["duration_ms"],
                "artists": [self.simple_artist(x) for x in t["artists"]],
                "album": self.album(t["album"])}

    def paging(self, items, query):
        limit, offset = self.limit(query), self.int_param(query, "offset", 0, 0, len(items))
        return {"href": f"http://{self.headers.get('Host', '127.0.0.1')}{self.path}",
                "items": items[offset:offset + limit], "limit": limit, "offset": offset,
                "total": len(items), "next": None, "previous": None}

    @staticmethod
    def int_param(query, name, default, low, high):
        try:
            value = int(query.get(name, [default])[0])
        except ValueError:
            value = default
        return max(low, min(high, value))

    def limit(self, query):
        return self.int_param(query, "limit", 20, 1, 50)

    # ---- accounts service ----------------------------------------------
    def do_GET(self):
        url = urlparse(self.path)
        query = parse_qs(url.query)
        if url.path == "/authorize":
            return self.authorize(query)
        if url.path.startswith("/images/") and url.path.endswith(".png"):
            return self.send(200, png(url.path[len("/images/"):-len(".png")]), "image/png")
        if url.path == "/v1" or url.path.startswith("/v1/"):
            return self.web_api(url.path, query)
        self.api_error(404, "Not found")

    def do_POST(self):
        if urlparse(self.path).path != "/api/token":
            return self.api_error(404, "Not found")
        length = int(self.headers.get("Content-Length") or 0)
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode("utf-8")).items()}
        issued = CODES.pop(form.get("code", ""), None)
        if (form.get("grant_type") != "authorization_code" or issued is None
                or issued["client_id"] != form.get("client_id")
                or issued["redirect_uri"] != form.get("redirect_uri")
                or issued["code_challenge"] != s256(form.get("code_verifier", ""))):
            return self.send_json(400, {"error": "invalid_grant",
                                        "error_description": "Invalid authorization code or verifier"})
        token = secrets.token_urlsafe(32)
        TOKENS[token] = issued["scope"]
        self.send_json(200, {"access_token": token, "token_type": "Bearer",
                             "expires_in": 3600, "scope": issued["scope"]})

    def authorize(self, query):
        q = {k: v[0] for k, v in query.items()}
        if (not q.get("client_id") or not q.get("redirect_uri") or not q.get("code_challenge")
                or q.get("response_type") != "code" or q.get("code_challenge_method") != "S256"):
            return self.send(400, b"Bad authorization request", "text/plain")
        code = secrets.token_urlsafe(24)
        CODES[code] = {"client_id": q["client_id"], "redirect_uri": q["redirect_uri"],
                       "code_challenge": q["code_challenge"], "scope": q.get("scope", "")}
        params = {"code": code}
        if q.get("state"):
            params["state"] = q["state"]
        sep = "&" if "?" in q["redirect_uri"] else "?"
        self.send(302, headers=[("Location", q["redirect_uri"] + sep + urlencode(params))],
                  ctype="text/plain")

    # ---- Web API -------------------------------------------------------
    def web_api(self, path, query):
        auth = self.headers.get("Authorization", "")
        if not auth.startswith("Bearer ") or auth[len("Bearer "):] not in TOKENS:
            return self.api_error(401, "Invalid access token")
        if path == "/v1/me":
            user = DATA["user"]
            return self.send_json(200, {"id": user["id"], "display_name": user["display_name"],
                                        "images": [], "type": "user"})
        if path in ("/v1/me/top/tracks", "/v1/me/top/artists"):
            return self.top(path.rsplit("/", 1)[1], query)
        if path in ("/v1/me/tracks", "/v1/me/albums"):
            kind = "track" if path == "/v1/me/tracks" else "album"
            build = self.track if kind == "track" else self.album
            saved = sorted(DATA[f"saved_{kind}s"], key=lambda s: s["added_days_ago"])
            items = [{"added_at": iso_days_ago(s["added_days_ago"]), kind: build(s[kind])} for s in saved]
            return self.send_json(200, self.paging(items, query))
        if path == "/v1/me/player/recently-played":
            limit = self.limit(query)
            plays = sorted(DATA["plays"], key=lambda p: p["days_ago"])[:limit]
            items = [{"played_at": iso_days_ago(p["days_ago"]), "track": self.track(p["track"])}
                     for p in plays]
            return self.send_json(200, {"href": f"http://{self.headers.get('Host', '127.0.0.1')}{self.path}",
                                        "items": items, "limit": limit, "next": None, "cursors": None})
        self.api_error(404, "Not found")

    def top(self, kind, query):
        days = RANGE_DAYS.get(query.get("time_range", ["long_term"])[0], None)
        counts = {}
        for play in DATA["plays"]:
            if days is None or play["days_ago"] <= days:
                ids = TRACKS[play["track"]]["artists"] if kind == "artists" else [play["track"]]
                for item_id in ids:
                    counts[item_id] = counts.get(item_id, 0) + 1
        order = DATA["artists"] if kind == "artists" else DATA["tracks"]
        ranked = sorted((x["id"] for x in order if counts.get(x["id"])), key=lambda i: -counts[i])
        build = self.full_artist if kind == "artists" else self.track
        self.send_json(200, self.paging([build(i) for i in ranked], query))


if __name__ == "__main__":
    if len(sys.argv) != 2:
        sys.exit("usage: python3 stubs/spotify_standin.py PORT")
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()
