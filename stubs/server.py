#!/usr/bin/env python3
"""Stand-in for the IPTV panel server that the app's account lives on (not the real panel).

Serves, for the one account in the catalogue file (read anew at each request):
  GET /get.php?username=U&password=P&type=m3u_plus  -> M3U playlist, stream URLs under
      /live/, /movie/ or /series/ of this server's own address
  GET /player_api.php?username=U&password=P        -> {"user_info": {...}}
Wrong credentials get 401. Usage: server.py PORT [CATALOGUE]  (listens on 127.0.0.1)."""
import json, os, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

CATALOGUE = sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(__file__), 'catalogue.json')
EXTENSION = {'live': 'ts', 'movie': 'mp4', 'series': 'mp4'}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        with open(CATALOGUE, encoding='utf-8') as f:
            catalogue = json.load(f)
        account = catalogue['account']
        user, password = query.get('username'), query.get('password')
        if (user, password) != (account['username'], account['password']):
            return self.reply(401, 'text/plain', 'refused')
        if url.path == '/get.php':
            base = 'http://%s:%d' % self.server.server_address
            lines = ['#EXTM3U']
            for n, s in enumerate(catalogue['streams'], 1):
                lines.append('#EXTINF:-1 group-title="%s",%s' % (s['group'], s['name']))
                lines.append('%s/%s/%s/%s/%d.%s' % (base, s['type'], user, password, n, EXTENSION[s['type']]))
            return self.reply(200, 'audio/x-mpegurl', '\n'.join(lines) + '\n')
        if url.path == '/player_api.php':
            info = {k: str(v) for k, v in account.items() if k != 'password'}
            info['auth'] = 1
            return self.reply(200, 'application/json', json.dumps({'user_info': info}))
        self.reply(404, 'text/plain', 'not found')

    def reply(self, code, kind, body):
        data = body.encode('utf-8')
        self.send_response(code)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == '__main__':
    ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler).serve_forever()
