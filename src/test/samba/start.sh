#!/bin/sh
# Starts smbd (as root) on 127.0.0.1 only, with smb.conf next to this script, serving
# /tmp/sambaplayer-samba: share "music" for guests, share "private" for user sambaplayer / sambapass.
# Already running: does nothing. No nmbd: it serves no names on a loopback-only interface list, so
# the scan names the host by its address.
set -e
CONF="$(cd "$(dirname "$0")" && pwd)/smb.conf"
ROOT=/tmp/sambaplayer-samba

if ss -ltn | grep -q '127\.0\.0\.1:445 '; then
    echo "samba: already running"
    exit 0
fi

mkdir -p "$ROOT/state/ncalrpc" "$ROOT/music/Album" "$ROOT/private"
python3 - "$ROOT" <<'PY'
import math, struct, sys, wave
root = sys.argv[1]
def tone(path, hz):
    with wave.open(path, "wb") as w:
        w.setnchannels(1); w.setsampwidth(2); w.setframerate(8000)
        w.writeframes(b"".join(struct.pack("<h", int(8000 * math.sin(2 * math.pi * hz * i / 8000))) for i in range(4000)))
tone(root + "/music/intro.wav", 440)
tone(root + "/music/Album/01 first.wav", 523)
tone(root + "/music/Album/02 second.wav", 659)
tone(root + "/private/secret.wav", 784)
PY
echo "not a track" > "$ROOT/music/readme.txt"
chmod -R a+rX "$ROOT/music" "$ROOT/private"

id sambaplayer >/dev/null 2>&1 || useradd -M -s /usr/sbin/nologin sambaplayer
printf 'sambapass\nsambapass\n' | smbpasswd -c "$CONF" -s -a sambaplayer >/dev/null

smbd -D -s "$CONF"
for i in $(seq 50); do
    ss -ltn | grep -q '127\.0\.0\.1:445 ' && { echo "samba: started"; exit 0; }
    sleep 0.2
done
echo "samba: smbd did not start (see $ROOT/log.smbd)" >&2
exit 1
