#!/usr/bin/env python3
"""Stand-in for the servers the app talks to, which cannot be had here: the venue's feed server
(https://venue.example) and the media hub (https://api.mediahub.example).

One HTTPS server on 127.0.0.1:443 serves, from the data files beside this script:
  venue.example/feeds/?q=NAME          stubs/data/feeds/NAME.xml; any other parameter keeps only
                                       the Nodes whose child of that name has that value
                                       (NewsEventID=101)
  venue.example/images/FILE            stubs/data/images/FILE
  venue.example/PAGE                   stubs/data/pages/PAGE.html
  api.mediahub.example/media/          stubs/data/adverts.json
  api.mediahub.example/twitter/        stubs/data/tweets.json, the tweets whose tags hold the
                                       hashtag parameter
  api.mediahub.example/app/reporting/  appends the report's query to target/stub/reports.log
A feed whose file target/stub/empty/NAME exists comes back with no Nodes (a feed that failed).
The JVM reaches it through stubs/hosts and trusts stubs/cert.pem through stubs/truststore.p12.
"""
import json
import os
import ssl
import sys
import xml.etree.ElementTree as ET
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

STUBS = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(STUBS, "data")
STATE = os.path.join(STUBS, "..", "target", "stub")
TYPES = {".png": "image/png", ".jpg": "image/jpeg", ".html": "text/html", ".xml": "text/xml",
         ".json": "application/json"}


def read(path):
    with open(path, "rb") as f:
        return f.read()


def feed(params):
    name = params.pop("q")
    if os.path.exists(os.path.join(STATE, "empty", name)):
        return b"<Nodes></Nodes>"
    nodes = ET.fromstring(read(os.path.join(DATA, "feeds", name + ".xml")))
    for node in list(nodes):
        if any(node.findtext(key) != value for key, value in params.items()):
            nodes.remove(node)
    return ET.tostring(nodes, encoding="utf-8")


def tweets(params):
    hashtag = params.get("hashtag", "")
    found = [t for t in json.loads(read(os.path.join(DATA, "tweets.json")))
             if hashtag in t["tags"].split()]
    return json.dumps(found).encode()


def report(query):
    os.makedirs(STATE, exist_ok=True)
    with open(os.path.join(STATE, "reports.log"), "a") as log:
        log.write(query + "\n")
    return b"OK"


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        host = self.headers.get("Host", "").split(":")[0]
        url = urlsplit(self.path)
        params = {k: v[0] for k, v in parse_qs(url.query).items()}
        path = url.path
        try:
            if host == "api.mediahub.example" and path == "/media/":
                body, kind = read(os.path.join(DATA, "adverts.json")), ".json"
            elif host == "api.mediahub.example" and path == "/twitter/":
                body, kind = tweets(params), ".json"
            elif host == "api.mediahub.example" and path == "/app/reporting/":
                body, kind = report(url.query), ".html"
            elif host == "venue.example" and path == "/feeds/":
                body, kind = feed(params), ".xml"
            elif host == "venue.example" and path.startswith("/images/"):
                file = os.path.basename(path)
                body, kind = read(os.path.join(DATA, "images", file)), os.path.splitext(file)[1]
            elif host == "venue.example":
                body, kind = read(os.path.join(DATA, "pages", path.strip("/") + ".html")), ".html"
            else:
                raise FileNotFoundError(path)
        except (FileNotFoundError, KeyError):
            self.send_error(404)
            return
        self.send_response(200)
        self.send_header("Content-Type", TYPES[kind])
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, fmt, *args):
        sys.stderr.write("stub: " + fmt % args + "\n")


def main():
    server = ThreadingHTTPServer(("127.0.0.1", 443), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(STUBS, "cert.pem"), os.path.join(STUBS, "key.pem"))
    server.socket = context.wrap_socket(server.socket, server_side=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
