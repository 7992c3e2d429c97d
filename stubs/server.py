#!/usr/bin/env python3
"""Stand-in (stubs/) for the station catalogue's file host and the AIR news feed host.

Serves stubs/www as static files, at the paths the app asks for, with the feeds (.aspx) as XML,
and answers /stream/<name>.wav with a short PCM WAV tone made here. The app is pointed at it
with -Dtamilradio.server=http://127.0.0.1:8765.
usage: server.py [port] [directory]
"""
import http.server
import io
import math
import os
import struct
import sys
import wave


def tone(seconds=3, rate=8000):
    buf = io.BytesIO()
    with wave.open(buf, 'wb') as w:
        w.setnchannels(1)
        w.setsampwidth(2)
        w.setframerate(rate)
        w.writeframes(b''.join(struct.pack('<h', int(8000 * math.sin(2 * math.pi * 440 * i / rate)))
                               for i in range(seconds * rate)))
    return buf.getvalue()


WAV = tone()


class Handler(http.server.SimpleHTTPRequestHandler):
    extensions_map = dict(http.server.SimpleHTTPRequestHandler.extensions_map,
                          **{'.aspx': 'text/xml', '.json': 'application/json'})

    def do_GET(self):
        if not (self.path.startswith('/stream/') and self.path.endswith('.wav')):
            return super().do_GET()
        self.send_response(200)
        self.send_header('Content-Type', 'audio/wav')
        self.send_header('Content-Length', str(len(WAV)))
        self.end_headers()
        self.wfile.write(WAV)


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    root = sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(os.path.abspath(__file__)), 'www')
    os.chdir(root)
    http.server.ThreadingHTTPServer(('127.0.0.1', port), Handler).serve_forever()
