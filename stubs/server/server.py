#!/usr/bin/env python3
"""Stand-in for the library's servers (catalog API, book files, news, summary, complaints, web
reader), which can't be had here. Python standard library only; answers from server.sql, the
book texts in books/ and mjbz_schema.sql. Usage: python3 server.py [port] (default 8765); point
the app at it with the system property bellarel.server=http://127.0.0.1:<port>."""
import io
import json
import os
import re
import sqlite3
import sys
import tempfile
import threading
import zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote

HERE = os.path.dirname(os.path.abspath(__file__))
TABLES = {"author": "mjan", "book": "mjbn", "category": "mjcn", "publisher": "mjpn"}
lock = threading.Lock()
catalog = sqlite3.connect(":memory:", check_same_thread=False)
catalog.row_factory = sqlite3.Row
with open(os.path.join(HERE, "server.sql"), encoding="utf-8") as f:
    catalog.executescript(f.read())


def query(sql, args=()):
    with lock:
        return [dict(r) for r in catalog.execute(sql, args).fetchall()]


def mjbz(mjbn):
    """A book file: SQLite made from mjbz_schema.sql, books/<mjbn>.sql and the catalog row."""
    rows = query("SELECT b.*, a.Name AS ANAME, p.Name AS PNAME FROM book b LEFT JOIN author a ON a.mjan = b.mjan"
                 " LEFT JOIN publisher p ON p.mjpn = b.mjpn WHERE b.mjbn = ?", (mjbn,))
    text = os.path.join(HERE, "books", "%d.sql" % mjbn)
    if not rows or not os.path.exists(text):
        return None
    book = rows[0]
    fd, path = tempfile.mkstemp(suffix=".mjbz")
    os.close(fd)
    db = sqlite3.connect(path)
    for name in ("mjbz_schema.sql", os.path.join("books", "%d.sql" % mjbn)):
        with open(os.path.join(HERE, name), encoding="utf-8") as f:
            db.executescript(f.read())
    info = {"MJBN": book["mjbn"], "MJCN": book["mjcn"], "MJAN": book["mjan"], "MJBT": book["mjbt"],
            "MJPN": book["mjpn"], "Name": book["Name"], "Version": book["Version"],
            "PageCount": book["PageCount"], "Description": book["Description"], "PDF": book["Pdf"],
            "Language": book["Language"], "SortKey": book["SortKey"], "ANAME": book["ANAME"],
            "PNAME": book["PNAME"]}
    db.executemany("INSERT INTO Information (`Key`, Value) VALUES (?, ?)", [(k, str(v)) for k, v in info.items()])
    db.commit()
    db.close()
    with open(path, "rb") as f:
        data = f.read()
    os.remove(path)
    return data


def pdf(title, pages):
    """A PDF with one line of text on each of its pages."""
    objects = ["<< /Type /Catalog /Pages 2 0 R >>", None,
               "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"]
    kids = []
    for n in range(1, pages + 1):
        stream = "BT /F1 24 Tf 72 720 Td (%s - page %d) Tj ET" % (title, n)
        objects.append("<< /Length %d >>\nstream\n%s\nendstream" % (len(stream), stream))
        objects.append("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents %d 0 R"
                       " /Resources << /Font << /F1 3 0 R >> >> >>" % len(objects))
        kids.append("%d 0 R" % len(objects))
    objects[1] = "<< /Type /Pages /Kids [%s] /Count %d >>" % (" ".join(kids), pages)
    out = io.BytesIO()
    out.write(b"%PDF-1.4\n")
    offsets = []
    for i, body in enumerate(objects, 1):
        offsets.append(out.tell())
        out.write(("%d 0 obj\n%s\nendobj\n" % (i, body)).encode("latin-1"))
    xref = out.tell()
    out.write(("xref\n0 %d\n0000000000 65535 f \n" % (len(objects) + 1)).encode())
    for off in offsets:
        out.write(("%010d 00000 n \n" % off).encode())
    out.write(("trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n" % (len(objects) + 1, xref)).encode())
    return out.getvalue()


def book_pdf(book):
    """A catalog book's PDF: one page for each of its PageCount pages."""
    return pdf("Book %d" % book["mjbn"], max(1, book["PageCount"]))


def pdf_zip(name):
    """books/<pdf>.zip: the PDF and, for a book that has text too, its .mjbz."""
    rows = query("SELECT * FROM book WHERE Pdf = ? AND Pdf != ''", (name,))
    if not rows:
        return None
    book = rows[0]
    out = io.BytesIO()
    with zipfile.ZipFile(out, "w") as z:
        z.writestr(name, book_pdf(book))
        text = mjbz(book["mjbn"])
        if text is not None:
            z.writestr("%d.mjbz" % book["mjbn"], text)
    return out.getvalue()


def summary(content):
    """prompt.php: the sentences of the text that share the most words with the rest of it."""
    plain = re.sub(r"<[^>]+>", " ", content)
    sentences = [s.strip() for s in re.split(r"[۔.!?؟\n]+", plain) if s.strip()]
    words = re.findall(r"\w+", plain)
    counts = {w: words.count(w) for w in set(words)}
    ranked = sorted(sentences, key=lambda s: -sum(counts.get(w, 0) for w in re.findall(r"\w+", s)))
    keep = [s for s in sentences if s in ranked[:3]]
    return "<ul>%s</ul><p>%d words, %d sentences.</p>" % ("".join("<li>%s۔</li>" % s for s in keep),
                                                         len(words), len(sentences))


class Handler(BaseHTTPRequestHandler):
    def send(self, body, kind="application/json", status=200):
        if isinstance(body, (dict, list)):
            body = json.dumps(body, ensure_ascii=False)
        if isinstance(body, str):
            body = body.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def form(self):
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8")
        if "json" in (self.headers.get("Content-Type") or ""):
            return json.loads(raw or "{}")
        return {k: v[0] for k, v in parse_qs(raw, keep_blank_values=True).items()}

    def do_GET(self):
        path = unquote(self.path.split("?")[0])
        if path.endswith("/get_latest_news.php"):
            rows = query('SELECT "desc", created_at FROM news ORDER BY created_at DESC LIMIT 1')
            return self.send(rows[0] if rows else {"message": "No news"})
        if path.endswith("/web_reader.php"):
            items = "".join("<li>%s (%d)</li>" % (b["Name"], b["mjbn"]) for b in query("SELECT * FROM book ORDER BY mjbn"))
            return self.send('<html><head><meta charset="utf-8"></head><body dir="rtl"><h1>کتب</h1><ul>%s</ul></body></html>'
                             % items, "text/html; charset=utf-8")
        m = re.search(r"/import/(\d+)\.mjbz$", path)
        data = mjbz(int(m.group(1))) if m else None
        m = re.search(r"/books/([^/]+)\.zip$", path)
        data = pdf_zip(m.group(1)) if m else data
        m = re.search(r"/books/([^/]+\.pdf)$", path)  # a PDF alone, as DownoadPDFFile fetches it
        rows = query("SELECT * FROM book WHERE Pdf = ?", (m.group(1),)) if m else []
        data = book_pdf(rows[0]) if rows else data
        if data is None:
            return self.send({"message": "Not found"}, status=404)
        self.send(data, "application/octet-stream")

    def do_POST(self):
        path = self.path.split("?")[0]
        params = self.form()
        if path.endswith("/read.php"):
            name = params.get("name", "")
            if name not in TABLES:
                return self.send({"message": "Unknown table"}, status=400)
            rows = query("SELECT * FROM %s WHERE version_data > ? ORDER BY version_data" % name,
                         (int(params.get("ver") or 0),))
            return self.send({"records": rows, "message": "%d records" % len(rows)})
        if path.endswith("/prompt.php"):
            content = params.get("content", "")
            if not content.strip():
                return self.send({"message": "No content"}, status=400)
            return self.send({"html": summary(content)})
        if path.endswith("/complaints_number.php"):
            if not all(params.get(k) for k in ("subject", "content", "number", "name")):
                return self.send({"message": "All fields are required"})
            with lock:
                cur = catalog.execute("INSERT INTO complaint (subject, content, number, name) VALUES (?, ?, ?, ?)",
                                      (params["subject"], params["content"], params["number"], params["name"]))
            return self.send({"message": "Complaint number %d received" % cur.lastrowid})
        self.send({"message": "Not found"}, status=404)

    def log_message(self, fmt, *args):
        sys.stderr.write("server: " + fmt % args + "\n")


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("listening on http://127.0.0.1:%d" % port, flush=True)
    server.serve_forever()
