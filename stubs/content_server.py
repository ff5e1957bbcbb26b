#!/usr/bin/env python3
"""STAND-IN for JalteRia's content server (the host in DownLoadUtil.sURLBase cannot be reached here).

Makes the five zips that DownLoadUtil.zipFiles names and serves them over HTTP on 127.0.0.1 as
GET /v1.0/<zip>. The photos, clips and audio are made with Debian's ffmpeg; their names come from
the R.array lists in src/main/res/values/arrays.xml, which JalteRia checks them against. Zip entries
are flat, as DownLoadUtil.unPackFiles needs. XPRTContentfiles.zip also holds a zero-filled file
so that the unpacked content (PersonalMedia is unpacked twice) lands in the 380-420 MiB window that
JalteRia's verifyDownloadedFiles checks.

Usage: python3 stubs/content_server.py PORT [DIR]
The zips are made once in DIR (default target/content-zips). Point the app at the server with
-Djalteria.contentUrl=http://127.0.0.1:PORT/v1.0/
"""
import http.server
import os
import subprocess
import sys
import tempfile
import xml.etree.ElementTree as ET
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
CONTENT_SIZE = 400 * 1024 * 1024


def names(array):
    tree = ET.parse(os.path.join(ROOT, "src/main/res/values/arrays.xml"))
    return [i.text for a in tree.findall("string-array") if a.get("name") == array for i in a]


def ffmpeg(path, source, *args):
    subprocess.run(["ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i", source, *args, path],
                   check=True)


def make_file(path, index):
    if path.endswith(".jpg"):
        ffmpeg(path, "testsrc2=size=640x480:rate=1", "-vf", "hue=h=%d" % (index * 37), "-frames:v", "1")
    elif path.endswith(".mp4"):
        ffmpeg(path, "testsrc2=size=320x240:rate=15", "-t", "2", "-pix_fmt", "yuv420p")
    elif path.endswith(".mp3"):
        ffmpeg(path, "sine=frequency=%d:duration=2" % (300 + 40 * index))
    else:
        raise ValueError("no maker for " + path)


def make_zip(zip_path, files, padding=0):
    with zipfile.ZipFile(zip_path + ".tmp", "w", zipfile.ZIP_DEFLATED) as z:
        for name, path in files:
            z.write(path, name)
        if padding:
            with z.open("content_padding.bin", "w") as out:
                block = bytes(1024 * 1024)
                while padding > 0:
                    out.write(block[:min(padding, len(block))])
                    padding -= len(block)
    os.replace(zip_path + ".tmp", zip_path)


def make_zips(out_dir):
    os.makedirs(out_dir, exist_ok=True)
    if os.path.exists(os.path.join(out_dir, "XPRTContentfiles.zip")):
        return
    with tempfile.TemporaryDirectory() as work:
        unpacked = 0
        for zip_name, array, copies in (("XPRTContentfaces.zip", "faces_file_list", 1),
                                        ("XPRTContentAlbum.zip", "album_file_list", 1),
                                        ("XPRTContentPersonalMedia.zip", "personal_media_file_list", 2)):
            files = []
            for index, name in enumerate(names(array)):
                path = os.path.join(work, zip_name + "-" + name)
                make_file(path, index)
                unpacked += copies * os.path.getsize(path)
                files.append((name, path))
            make_zip(os.path.join(out_dir, zip_name), files)
        make_zip(os.path.join(out_dir, "XPRTContentfilesforvideo.zip"), [])
        audio = os.path.join(work, "slideshow_audio.mp4")
        ffmpeg(audio, "sine=frequency=330:duration=30", "-c:a", "aac")
        unpacked += os.path.getsize(audio)
        make_zip(os.path.join(out_dir, "XPRTContentfiles.zip"), [("slideshow_audio.mp4", audio)],
                 CONTENT_SIZE - unpacked)


class Handler(http.server.BaseHTTPRequestHandler):
    def do_GET(self):
        name = self.path[len("/v1.0/"):] if self.path.startswith("/v1.0/") else ""
        path = os.path.join(self.server.zip_dir, name)
        if not name.startswith("XPRTContent") or "/" in name or not os.path.isfile(path):
            self.send_error(404)
            return
        self.send_response(200)
        self.send_header("Content-Type", "application/zip")
        self.send_header("Content-Length", str(os.path.getsize(path)))
        self.end_headers()
        with open(path, "rb") as f:
            while True:
                block = f.read(1 << 20)
                if not block:
                    break
                self.wfile.write(block)


def main():
    port = int(sys.argv[1])
    zip_dir = sys.argv[2] if len(sys.argv) > 2 else os.path.join(ROOT, "target/content-zips")
    make_zips(zip_dir)
    server = http.server.ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.zip_dir = zip_dir
    print("serving %s on http://127.0.0.1:%d/v1.0/" % (zip_dir, server.server_address[1]), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
